/*
 * Blocks enabling a job family while its job sequence is disabled.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbjm.business.domain.service.impl.JobAbstractBaseValidatorService;

/**
 * @description: 职位族启用校验器
 */
public class JobFamilyEnableValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A null or empty batch returns before any database query.
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        // Each family whose referenced sequence is disabled or no longer stored gets one fatal
        // error, and families with no sequence pass.
        JobAbstractBaseValidatorService.getInstance().enableValide(dataEntities, "jobseq", data -> addFatalErrorMessage(data,
                ResManager.loadKDString("职位序列不可用，不能启用职位族。", "JobFamilyEnableValidator_0", "hrmp-hbjm-opplugin")));
    }
}
