/*
 * Looks up stored records of any entity whose given property matches one of a list of values. It
 * returns them grouped by that property's string value, with versioning fields added only for
 * entities that have them.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 方案数据查询
 */
public final class JobScmRepository {
    private static final JobScmRepository INSTANCE = new JobScmRepository();

    private JobScmRepository() {
    }

    public static JobScmRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 属性值为其中之一的已存数据，按该属性值分组
     */
    public Map<String, List<DynamicObject>> queryBaseInfoByPropertyName(String entityNumber, List<String> values, String propertyName) {
        String selectFields = "id,name,enable,createorg.id," + propertyName;
        // Only entities with a boid property get boid and iscurrentversion selected, so the select
        // list never names a field the entity lacks.
        if (EntityMetadataCache.getDataEntityType(entityNumber).getProperties().containsKey("boid")) {
            selectFields = selectFields + ",boid,iscurrentversion";
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).query(selectFields,
                new QFilter[]{new QFilter(propertyName, "in", values)});
        // Example: with values A and B, two stored rows of A and none of B, the map has key A with
        // two rows and no key B.
        return Arrays.stream(rows).collect(Collectors.groupingBy(row -> row.getString(propertyName)));
    }
}
