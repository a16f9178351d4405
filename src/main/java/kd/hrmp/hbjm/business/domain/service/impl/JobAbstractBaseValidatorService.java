/*
 * Checks, record by record, whether the data referenced through one field is enabled in storage.
 * Each record whose reference is disabled or no longer stored is handed to a callback supplied by
 * the caller, which decides how to report it.
 */
package kd.hrmp.hbjm.business.domain.service.impl;

import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.business.domain.service.IBaseValidatorService;

/**
 * 基础数据校验服务实现：以库中引用数据的启用状态为准
 */
public class JobAbstractBaseValidatorService implements IBaseValidatorService {
    private static final IBaseValidatorService INSTANCE = new JobAbstractBaseValidatorService();

    public static IBaseValidatorService getInstance() {
        return INSTANCE;
    }

    @Override
    public void enableValide(ExtendedDataEntity[] dataEntities, String field, Consumer<ExtendedDataEntity> consumer) {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject ref = data.getDataEntity().getDynamicObject(field);
            // A record with an empty reference is not reported by this check.
            if (ref == null) {
                continue;
            }
            // Re-reads the enable flag from the database by primary key, so a stale enable value
            // in the in-memory reference cannot decide the result. This costs one query per
            // record.
            DynamicObject stored = HRBaseServiceHelper.create(ref.getDataEntityType().getName())
                    .queryOriginalOne("enable", new QFilter("id", "=", ref.getPkValue()));
            if (stored == null || !"1".equals(stored.getString("enable"))) {
                consumer.accept(data);
            }
        }
    }
}
