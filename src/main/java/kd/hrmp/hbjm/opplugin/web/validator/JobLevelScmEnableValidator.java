/*
 * Rejects saving a job level scheme flagged as the corporate scheme (iscorjoblevelscm "1") while
 * another enabled corporate scheme exists. Each flagged entity runs its own query against
 * hbjm_joblevelscmhr, which excludes its own id when present, and any match adds a fatal error
 * naming that scheme.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 集团职级方案启用标准校验器
 */
public class JobLevelScmEnableValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        validateIsCorJobLevelScm(dataEntities);
    }

    private void validateIsCorJobLevelScm(ExtendedDataEntity[] dataEntities) {

        // 初始化服务助手
        HRBaseServiceHelper jobLevelScmServiceHelper = HRBaseServiceHelper.create("hbjm_joblevelscmhr");

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobScmDyn = dataEntity.getDataEntity();
            // The flag is compared with "1" case-insensitively; unflagged records skip the query.
            if(HRStringUtils.equalsIgnoreCase(jobScmDyn.getString("iscorjoblevelscm"), "1")) {
                // 每条数据单独构建过滤条件，避免排除的id在多条数据间累积
                QFilter qFilter = new QFilter("iscorjoblevelscm", "=","1");
                qFilter.and(new QFilter("enable", "=", "1"));
                Long pkId = jobScmDyn.getLong("id");
                // A null or 0 id means a new record, so nothing is excluded and any enabled
                // corporate level scheme blocks it.
                if(pkId != null && pkId != 0L) {
                    qFilter.and(new QFilter("id", "!=", pkId));
                }
                // Only the name field is loaded, since the message needs nothing else.
                DynamicObject jobLevelScm = jobLevelScmServiceHelper.queryOriginalOne("name", qFilter);

                if(jobLevelScm != null){
                    String name = jobLevelScm.getString("name");
                    // The resource key is the same one the grade scheme validator uses, while the
                    // text here refers to level schemes.
                    String msg = ResManager.loadKDString("已经存在启用状态的集团职级方案“{0}”，请先禁用已启用的集团职级方案",
                            "JobGradeScmValidator_2", "hrmp-hbjm-opplugin", new Object[]{name});
                    this.addFatalErrorMessage(dataEntity, msg);
                }
            }
        }
    }
}
