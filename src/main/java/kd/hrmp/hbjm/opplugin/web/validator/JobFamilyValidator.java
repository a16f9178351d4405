/*
 * Guards the his_disable operation on job families; other operation keys pass unchecked. It looks
 * up the job classes that reference the submitted families through their jobfamily field. It then
 * attaches a fatal error to each family that still has at least one such class.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbjm.business.domain.repository.JobClassRepository;

/**
 * @description: 职位族校验器
 */
public class JobFamilyValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        String OP_DISABLE_HIS = "his_disable";
        if (HRStringUtils.equals(this.getOperateKey(), OP_DISABLE_HIS)) {
            //【禁用】校验
            //验证当前职位族下是否存在可用的职位类，如果存在，不能禁用
            this.validateEnabledJobClass(dataEntities);
        }
    }

    /**
     * 【禁用】校验器
     * 验证当前职位族下是否存在可用的职位类，如果存在，不能禁用
     */
    private void validateEnabledJobClass(ExtendedDataEntity[] dataEntities) {
        // Maps each family id to its submitted entity so results can be routed back; duplicate ids
        // would make toMap throw.
        Map<Long, ExtendedDataEntity> idJobFamilyMap = Arrays.stream(dataEntities).collect(
                Collectors.toMap(dy -> dy.getDataEntity().getLong("id"), dy -> dy));

        DynamicObject[] classDys = JobClassRepository.getInstance().queryJobFamilyByIds(idJobFamilyMap.keySet());
        // When no job classes are found, every family in the batch may be disabled.
        if (Objects.isNull(classDys) || classDys.length == 0) {
            return;
        }

        // Collected as a set, so a family with three job classes receives the error once.
        Set<Long> jobFamilyIds = Arrays.stream(classDys).map(dy -> dy.getLong("jobfamily")).collect(Collectors.toSet());
        for (Long jobFamilyId : jobFamilyIds) {
            ExtendedDataEntity extendedData = idJobFamilyMap.get(jobFamilyId);
            String errorMsg = ResManager.loadKDString("禁用失败，职位族下存在可用的职位类。", "JobFamilyValidator_0",
                    "hrmp-hbjm-opplugin", new Object[0]);
            addFatalErrorMessage(extendedData, errorMsg);
        }
    }
}
