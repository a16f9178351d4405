/*
 * Blocks the his_disable operation on job schemes that enabled current jobs still use.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description: 职位体系方案校验器
 */
public class JobScmValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        // Only the his_disable operation is checked; any other operation key passes this validator
        // without a query.
        if (HRStringUtils.equals(this.getOperateKey(), "his_disable")) {
            validateEnabledJob(dataEntities);
        }
    }

    /**
     * 校验方案下是否存在可用的职位
     */
    private void validateEnabledJob(ExtendedDataEntity[] dataEntities) {
        HRBaseServiceHelper jobHelper = new HRBaseServiceHelper("hbjm_jobhr");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Jobs hold schemes in a multi-select basedata collection, so the filter matches its
            // fbasedataid. Only enabled, current-version jobs count.
            QFilter filter = new QFilter("jobscm.fbasedataid", "=", dataEntity.getDataEntity().getLong("id"))
                    .and("enable", "=", "1").and("iscurrentversion", "=", "1");
            // Used as an existence test: one matching job is enough to refuse, and each scheme in
            // the batch costs one query.
            if (jobHelper.queryOriginalOne("id", filter) != null) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("禁用失败，职位体系方案下存在可用的职位。",
                        "JobScmValidator_0", "hrmp-hbjm-opplugin"));
            }
        }
    }
}
