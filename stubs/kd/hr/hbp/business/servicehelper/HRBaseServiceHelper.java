/*
 * Stand-in for the host platform's HR data access helper of one entity, over the ORM stand-in's
 * in-memory store.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return ORM.load(entityName, selectFields, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return ORM.load(entityName, null, filters);
    }

    public DynamicObject loadOne(String selectFields, Object pk) {
        DynamicObject[] records = load(selectFields, new QFilter[]{new QFilter("id", "=", pk)});
        return records.length == 0 ? null : records[0];
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return ORM.query(entityName, selectFields, filters, Lang.get());
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(QFilter filter) {
        String allFields = String.join(",", EntityMetadataCache.getDataEntityType(entityName).getFields().keySet());
        return queryOriginalOne(allFields, filter);
    }

    public void save(DynamicObject[] dataEntities) {
        ORM.save(dataEntities);
    }
}
