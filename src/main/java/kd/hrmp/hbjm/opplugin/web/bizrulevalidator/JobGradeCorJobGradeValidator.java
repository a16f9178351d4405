/*
 * Rejects, during import only, grade records that link to a scheme flagged iscorjobgradescm while
 * also filling corjobgrade. preparePropertys adds every field of hbjm_jobgradehr to the parent's
 * set, and validate stops on null or empty input. validateJobGradeScm reloads each record's listed
 * schemes from hbjm_jobgradescmhr by id and raises a fatal error for the record when any of them
 * is flagged. When the importtype option variable is empty, no record is checked.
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
 * 职等与集团职等的校验
 */
public class JobGradeCorJobGradeValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // 获取所以的字段
        Map<String, IDataEntityProperty> fields =
            EntityMetadataCache.getDataEntityType("hbjm_jobgradehr").getFields();
        // The code starts from the parent's property set, so its keys are kept alongside this
        // entity's fields.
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
        validateJobGradeScm();
    }

    private void validateJobGradeScm() {
        HRBaseServiceHelper jobGradeScmServiceHelper =
            HRBaseServiceHelper.create("hbjm_jobgradescmhr");
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobGradeDyn = dataEntity.getDataEntity();
            DynamicObjectCollection jobGradeScmCollection = jobGradeDyn.getDynamicObjectCollection("jobgradescm");
            if (HRStringUtils.isNotEmpty(getOption().getVariables().getOrDefault("importtype", ""))) {
                List<Long> jobGradeScmIds = jobGradeScmCollection.stream()
                    .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                    .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                    .collect(Collectors.toList());
                // Flags are read from the stored schemes, not from the entry objects. For example,
                // a record listing schemes 3 and 4, where only stored scheme 4 is flagged, counts
                // as linked to a flagged scheme.
                DynamicObject[] jobGradeScmArrays =
                    jobGradeScmServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobGradeScmIds)});
                boolean isCorJobGrade =
                    Arrays.stream(jobGradeScmArrays).anyMatch(dynamicObject -> dynamicObject.getBoolean("iscorjobgradescm"));
                // Each offending record gets its own fatal error, and the loop continues with the
                // remaining records.
                if (isCorJobGrade && jobGradeDyn.getDynamicObject("corjobgrade") != null) {
                    String msg = ResManager.loadKDString("集团职等方案无需关联集团职等。",
                        "JobGradeCorJobGradeValidator_0", "hrmp-hbjm-opplugin");
                    this.addFatalErrorMessage(dataEntity, msg);
                }
            }

        }
    }

}
