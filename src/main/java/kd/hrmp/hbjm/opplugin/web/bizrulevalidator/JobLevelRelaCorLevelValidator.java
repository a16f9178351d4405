/*
 * For each job level being validated, reloads the schemes referenced in its joblevelscm entries
 * and adds a fatal error when any of them has iscorjoblevelscm set while the job level also has a
 * corjoblevel. preparePropertys adds every field of hbjm_joblevelhr to the loaded properties, so
 * joblevelscm and corjoblevel are present when validate runs. The check runs only when the
 * operation carries a non-empty importtype variable; otherwise every entity passes.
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
 * 集团职级方案下，不允许关联集团职级
 *
 */
public class JobLevelRelaCorLevelValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // The entity's field keys are added to the inherited set rather than replacing it, so the
        // base properties stay requested.
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_joblevelhr").getFields();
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
        this.validateJobLevelRelaCorLevel(dataEntities);
    }


    private void validateJobLevelRelaCorLevel(ExtendedDataEntity[] dataEntities) {
        // One helper for hbjm_joblevelscmhr is created per call and reused for every entity's
        // query.
        HRBaseServiceHelper jobLevelScmServiceHelper = HRBaseServiceHelper.create("hbjm_joblevelscmhr");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobLevelDyn = dataEntity.getDataEntity();
            DynamicObjectCollection jobLevelScmCollection = jobLevelDyn.getDynamicObjectCollection("joblevelscm");
            // getOrDefault falls back to an empty string, so a missing importtype variable skips
            // the check the same way an empty one does.
            if (HRStringUtils.isNotEmpty(getOption().getVariables().getOrDefault("importtype", ""))) {
                // Each entry's fbasedataid holds the referenced scheme; only its id is kept, and
                // the schemes are then loaded by those ids to read iscorjoblevelscm.
                List<Long> joblevelScmIds = jobLevelScmCollection.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null).map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
                DynamicObject[] joblevelScmArrays = jobLevelScmServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", joblevelScmIds)});
                boolean isCorJobLevel = Arrays.stream(joblevelScmArrays).anyMatch(dynamicObject -> dynamicObject.getBoolean("iscorjoblevelscm"));
                if (isCorJobLevel) {
                    // A null corjoblevel means no link, so a flagged scheme by itself is not an
                    // error.
                    if (null != jobLevelDyn.getDynamicObject("corjoblevel")) {
                        String msg = ResManager.loadKDString("集团职级方案无需关联集团职级。", "JobLevelRelaCorLevelValidator_0", "hrmp-hbjm-opplugin", new Object[0]);
                        this.addFatalErrorMessage(dataEntity, msg);
                    }
                }
            }
        }

    }
}
