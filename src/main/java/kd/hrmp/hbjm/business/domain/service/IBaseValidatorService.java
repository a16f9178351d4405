package kd.hrmp.hbjm.business.domain.service;

import java.util.function.Consumer;

import kd.bos.entity.ExtendedDataEntity;

/**
 * 基础数据校验服务
 */
public interface IBaseValidatorService {
    /**
     * 将字段 field 引用的数据不可用（未启用）的记录交给 consumer
     */
    void enableValide(ExtendedDataEntity[] dataEntities, String field, Consumer<ExtendedDataEntity> consumer);
}
