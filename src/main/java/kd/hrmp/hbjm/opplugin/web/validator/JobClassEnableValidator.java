/*
 * Blocks enabling a job class while its job family, job sequence or parent class is disabled.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbjm.business.domain.service.IBaseValidatorService;
import kd.hrmp.hbjm.business.domain.service.impl.JobAbstractBaseValidatorService;

/**
 * @description: 职位类启用校验器
 */
public class JobClassEnableValidator extends HRDataBaseValidator {
    /**
     * Shared service that reports records whose referenced row is disabled or missing in storage.
     */
    private final IBaseValidatorService valide = JobAbstractBaseValidatorService.getInstance();

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A null or empty batch returns before any query is made.
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        // The three checks run one after another, so a class with both a disabled family and a
        // disabled parent gets two fatal errors, one per field. A record whose field is empty is
        // not reported for that field.
        valide.enableValide(dataEntities, "jobfamily", data -> addFatalErrorMessage(data, ResManager.loadKDString(
                "职位族不可用，不能启用职位类。", "JobClassEnableValidator_0", "hrmp-hbjm-opplugin")));
        valide.enableValide(dataEntities, "jobseq", data -> addFatalErrorMessage(data, ResManager.loadKDString(
                "职位序列不可用，不能启用职位类。", "JobClassEnableValidator_1", "hrmp-hbjm-opplugin")));
        valide.enableValide(dataEntities, "parent", data -> addFatalErrorMessage(data, ResManager.loadKDString(
                "上级职位类不可用，不能启用职位类。", "JobClassEnableValidator_2", "hrmp-hbjm-opplugin")));
    }
}
