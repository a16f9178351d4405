/*
 * Blocks turning a saved job grade scheme into a corporate scheme while its current job grades
 * break the corporate rules. For each entity that has a stored id, it reads the persisted
 * corporate flag. It then loads the current-version grades that list this scheme. It raises one
 * fatal error when the flag moves away from "0" and some grade either links several schemes or
 * already has a corporate grade.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class JobGradeScmRefValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        this.validatejobGradeScmRef(dataEntities);
    }

    // 校验职等方案的变更是否存在引用
    private void validatejobGradeScmRef(ExtendedDataEntity[] dataEntities) {
        // One helper reads the scheme's stored flag; the other finds the job grades that reference
        // the scheme.
        HRBaseServiceHelper jobGradeScmServiceHelper = HRBaseServiceHelper.create("hbjm_jobgradescmhr");
        HRBaseServiceHelper jobGradeServiceHelper = HRBaseServiceHelper.create("hbjm_jobgradehr");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobScmDyn = dataEntity.getDataEntity();
            Long pkId = jobScmDyn.getLong("id");
            // A missing or zero id means the scheme is not saved yet, so no grade can refer to it.
            if (null == pkId || 0 == pkId) {// 新增的职等方案
                continue;
            }
            QFilter qFilter = new QFilter("id", "=", pkId);
            // The stored flag read here is compared below with the submitted flag on the same
            // entity to detect a change.
            DynamicObject jobScm = jobGradeScmServiceHelper.queryOriginalOne("iscorjobgradescm", qFilter);

            // 查询当前版本的职等，可能查询到多个
            DynamicObject[] jobGrades = jobGradeServiceHelper.load("name,jobgradescm,corjobgrade", new QFilter[] {
                    new QFilter("jobgradescm.fbasedataid", "=", pkId).and("iscurrentversion", "=", "1") });
            if (jobGrades.length > 0) {
                // This is true exactly when at least one of the two lists below is non-empty, so
                // the nested branches always report one of them.
                boolean isCanEdit = Arrays.stream(jobGrades).anyMatch(
                        jobGrade -> jobGrade.getDynamicObjectCollection("jobgradescm").size() > 1 || jobGrade.getDynamicObject("corjobgrade") != null);
                List<DynamicObject> jobGradeJobScmMuls = Arrays.stream(jobGrades).filter(jobGrade -> jobGrade.getDynamicObjectCollection("jobgradescm").size() > 1)
                        .collect(Collectors.toList());
                List<DynamicObject> jobGradesCorNotNull = Arrays.stream(jobGrades).filter(jobGrade -> jobGrade.getDynamicObject("corjobgrade") != null)
                        .collect(Collectors.toList());
                // Example: stored "0", submitted "1", grade A links two schemes and grade B has a
                // corporate grade. The multi-scheme branch wins and names only A. A stored value
                // other than "0" never triggers the check.
                if (!HRStringUtils.equalsIgnoreCase(jobScm.getString("iscorjobgradescm"), jobScmDyn.getString("iscorjobgradescm")) && isCanEdit
                        && HRStringUtils.equalsIgnoreCase(jobScm.getString("iscorjobgradescm"), "0")) {
                    if (jobGradeJobScmMuls != null && jobGradeJobScmMuls.size() >= 1) {
                        // Only the first offending grade is named, and its name fills both
                        // placeholders.
                        String jobGradename = jobGradeJobScmMuls.get(0).getString("name");
                        String msg = ResManager.loadKDString("该方案被职等“{0}”引用，同时职等“{1}”也关联了其他职等方案，如果需要修改为集团职等方案，职等只能关联一个集团职等方案，不能关联其他职等方案。",
                                "JobGradeScmRefValidator_0", "hrmp-hbjm-opplugin", new Object[] { jobGradename, jobGradename });
                        addFatalErrorMessage(dataEntity, msg);
                    } else if (jobGradesCorNotNull != null && jobGradesCorNotNull.size() > 0) {
                        String jobGradename = jobGradesCorNotNull.get(0).getString("name");
                        String msg = ResManager.loadKDString("该方案被职等“{0}”引用，同时职等“{1}”也关联了集团职等，如果需要修改为集团职等方案，需要将职级的集团职等清空。",
                                "JobGradeScmRefValidator_1", "hrmp-hbjm-opplugin", new Object[] { jobGradename, jobGradename });
                        addFatalErrorMessage(dataEntity, msg);
                    }
                }

            }

        }
    }

}
