/*
 * During import, rejects grade records that link to a scheme flagged iscorjobgradescm yet still
 * fill corjobgrade. preparePropertys merges every field of hbjm_jobgradehr into the parent's
 * property set, and validate returns early on null or empty input. validateJobGradeRelaCorGrade
 * then reloads each record's listed schemes by id from hbjm_jobgradescmhr and checks their stored
 * flags. Records saved outside import, where the importtype option variable is empty, are never
 * checked.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 关联了集团职等方案的职等无需再填写集团职等
 */
public class JobGradeRelaCorGradeValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // 获取所以的字段
        Map<String, IDataEntityProperty> fields =
            EntityMetadataCache.getDataEntityType("hbjm_jobgradehr").getFields();
        // The parent's keys are kept and this entity's field keys are added to them.
        Set<String> fieldKeys = super.preparePropertys();
        fieldKeys.addAll(fields.keySet());
        return fieldKeys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        validateJobGradeRelaCorGrade(dataEntities);
    }

    private void validateJobGradeRelaCorGrade(ExtendedDataEntity[] dataEntities) {
        HRBaseServiceHelper jobGradeScmServiceHelper =
            HRBaseServiceHelper.create("hbjm_jobgradescmhr");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobGradeDyn = dataEntity.getDataEntity();
            DynamicObjectCollection jobGradeScmCollection = jobGradeDyn.getDynamicObjectCollection("jobgradescm");
            // Only a non-empty importtype enables the check, and each import record is handled on
            // its own.
            if (HRStringUtils.isNotEmpty(getOption().getVariables().getOrDefault("importtype", ""))) {
                List<Long> jobGradeScmIds = jobGradeScmCollection.stream()
                    .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                    .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                    .collect(Collectors.toList());
                // The stored schemes decide, so a record listing ids 3 and 4 fails if stored
                // scheme 4 is flagged and corjobgrade is set.
                DynamicObject[] jobGradeScmArrays =
                    jobGradeScmServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobGradeScmIds)});
                boolean isCorJobGrade =
                    Arrays.stream(jobGradeScmArrays).anyMatch(dynamicObject -> dynamicObject.getBoolean("iscorjobgradescm"));
                // A record without corjobgrade passes even when its schemes are flagged, and each
                // failing record gets its own fatal error.
                if (isCorJobGrade && jobGradeDyn.getDynamicObject("corjobgrade") != null) {
                    String msg =ResManager.loadKDString("关联了集团职等方案，无需再填写集团职等。",
                            "JobGradeRelaCorGradeVaildator_0", "hrmp-hbjm-opplugin");
                    this.addFatalErrorMessage(dataEntity, msg);
                }
            }

        }
    }
}
