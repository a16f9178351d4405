/*
 * Rejects saving a job grade scheme flagged as the corporate scheme (iscorjobgradescm "1") while
 * another enabled corporate scheme exists. Each flagged entity runs its own query against
 * hbjm_jobgradescmhr, and any match adds a fatal error naming that scheme.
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
 * 集团职等方案启用标准校验器
 */
public class JobGradeScmEnableValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        validateIsCorJobGradeScm(dataEntities);
    }

    private void validateIsCorJobGradeScm(ExtendedDataEntity[] dataEntities) {

        // 初始化服务助手
        HRBaseServiceHelper jobGradeScmServiceHelper = HRBaseServiceHelper.create("hbjm_jobgradescmhr");

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobScmDyn = dataEntity.getDataEntity();
            // The flag is compared with "1" case-insensitively; unflagged records skip the query
            // entirely.
            if(HRStringUtils.equalsIgnoreCase(jobScmDyn.getString("iscorjobgradescm"), "1")) {
                // 每条数据单独构建过滤条件，避免排除的id在多条数据间累积
                QFilter qFilter = new QFilter("iscorjobgradescm", "=","1");
                qFilter.and(new QFilter("enable", "=", "1"));
                Long pkId = jobScmDyn.getLong("id");
                // New records have no id yet (null or 0), so nothing is excluded and any enabled
                // corporate scheme blocks them; an existing record is never blocked by itself.
                if(pkId != null && pkId != 0L) {
                    qFilter.and(new QFilter("id", "!=", pkId));
                }
                // One match is enough to fail; when several exist, which one is returned only
                // changes the name shown in the message.
                DynamicObject jobGradeScm = jobGradeScmServiceHelper.queryOriginalOne(qFilter);

                if(jobGradeScm != null){
                    String name = jobGradeScm.getString("name");
                    String msg = ResManager.loadKDString("已经存在启用状态的集团职等方案“{0}”，请先禁用已启用的集团职等方案",
                            "JobGradeScmValidator_2", "hrmp-hbjm-opplugin", new Object[]{name});
                    this.addFatalErrorMessage(dataEntity, msg);
                }
            }
        }
    }
}
