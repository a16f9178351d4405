/*
 * Rejects a job grade whose corporate grade field points at a grade that is not flagged as
 * corporate. Grades with no scheme entries are skipped. Every field of the job grade entity is
 * loaded, so the referenced grade's flag and name can be read.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

public class JobGradeValidateCorJobGradeInScmValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		// Adds all fields of hbjm_jobgradehr to the base set, so the fields read in validate are
		// loaded.
		Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_jobgradehr").getFields();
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

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobGrade = dataEntity.getDataEntity();
            DynamicObjectCollection jobGradeScms = jobGrade.getDynamicObjectCollection("jobgradescm");
            // A grade with no linked scheme is not checked, even if a corporate grade is set.
            if (Objects.isNull(jobGradeScms) || jobGradeScms.size() == 0){
                continue;
            }

            // 给集团职等赋值后 校验是否是集团职等
            DynamicObject corJobGrade = jobGrade.getDynamicObject("corjobgrade");
            // An empty corporate grade passes. Only a set grade whose iscorjobgrade is false
            // produces an error naming it.
            if (Objects.nonNull(corJobGrade) && !corJobGrade.getBoolean("iscorjobgrade")) {
                String msg = ResManager.loadKDString("职等“{0}”不在集团职等方案中，请选择集团职等方案中的职等。",
                        "JobGradeValidateCorJobGradeInScmValidator_0", "hrmp-hbjm-opplugin",new Object[]{corJobGrade.getString("name")});
                addFatalErrorMessage(dataEntity, msg);
            }
        }
	}
}
