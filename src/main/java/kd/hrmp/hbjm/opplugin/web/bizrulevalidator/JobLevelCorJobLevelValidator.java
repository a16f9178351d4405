/*
 * During import, rejects a job level that sets a corporate job level while any of its linked job
 * level schemes is a corporate scheme. The check reads each scheme's flag from the database by id.
 * Outside import, validate passes every entity without error.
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

public class JobLevelCorJobLevelValidator extends AbstractHRBizRuleBaseValidator  {
    @Override
    public Set<String> preparePropertys() {
        // Adds all fields of hbjm_joblevelhr, so the scheme entries and the corjoblevel reference
        // are loaded.
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_joblevelhr").getFields();
        Set<String> fieldKeys = super.preparePropertys();
        fieldKeys.addAll(fields.keySet());
        return  fieldKeys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        this.validateJobLevelScm();
    }

    // 导入时校验集团职级方案下的职级无需关联集团职级
    private void validateJobLevelScm() {
        // Reads job level schemes by id, so their stored iscorjoblevelscm flag decides the case.
        HRBaseServiceHelper jobLevelScmServiceHelper = HRBaseServiceHelper.create("hbjm_joblevelscmhr");

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobLevelDyn = dataEntity.getDataEntity();
            DynamicObjectCollection jobLevelScmCollection = jobLevelDyn.getDynamicObjectCollection("joblevelscm");
            // 判断是否为集团职级方案
            if (HRStringUtils.isNotEmpty(this.getOption().getVariables().getOrDefault("importtype", ""))) {
                // A non-empty importtype variable in the operation option marks an import; the ids
                // come from each entry's referenced scheme.
                List<Long> joblevelScmIds = jobLevelScmCollection.stream()
                        .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                        .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toList());

                // 查询职级方案数据库中的记录
                DynamicObject[] joblevelScmArrays = jobLevelScmServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", joblevelScmIds)});
                // One corporate scheme among several is enough. For example, scheme X (not
                // corporate) and scheme Y (corporate) with a corporate level set produce the
                // error.
                boolean isCorJobLevel = Arrays.stream(joblevelScmArrays).anyMatch(dynamicObject -> dynamicObject.getBoolean("iscorjoblevelscm"));

                // 判断集团职级方案是否有职级关联集团职级
                if (isCorJobLevel && jobLevelDyn.getDynamicObject("corjoblevel")!=null){
                    // The message has no placeholders, so neither the scheme nor the level is
                    // named.
                    String msg = ResManager.loadKDString("集团职级方案无需关联集团职级。", "JobLevelCorJobLevelValidator_0", "hrmp-hbjm-opplugin", new Object[]{});
                    addFatalErrorMessage(dataEntity, msg);
                }

            }

        }
    }
}
