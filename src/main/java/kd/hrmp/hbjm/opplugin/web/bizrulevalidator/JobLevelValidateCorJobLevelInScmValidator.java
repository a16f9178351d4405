/*
 * Rejects a job level that references at least one scheme in joblevelscm when its chosen
 * corjoblevel does not have iscorjoblevel set. Job levels with no scheme entries, or with no
 * corjoblevel, pass. preparePropertys requests every field of hbjm_joblevelhr so that both fields
 * are loaded.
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

/**
 * 职级关联了职级方案时，校验其关联的集团职级是否在集团职级方案中
 */
public class JobLevelValidateCorJobLevelInScmValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_joblevelhr").getFields();
		Set<String> fieldKeys = super.preparePropertys();
		fieldKeys.addAll(fields.keySet());
		return fieldKeys;
	}

	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (Objects.isNull(dataEntities) || dataEntities.length == 0)
		{
			return;
		}

		// 校验关联的集团职级是否在集团职级方案中
		for (ExtendedDataEntity dataEntity : dataEntities)
		{
			DynamicObject jobLevel = dataEntity.getDataEntity();
			DynamicObjectCollection jobLevelScms = jobLevel.getDynamicObjectCollection("joblevelscm");
			// A null or empty joblevelscm means the level is tied to no scheme, so the corjoblevel
			// rule does not apply.
			if (Objects.isNull(jobLevelScms) || jobLevelScms.size() == 0)
			{
				continue;
			}
			// 判断是否在集团职级方案中
			DynamicObject corJobLevel = jobLevel.getDynamicObject("corjoblevel");
			// The flag is read from the referenced corjoblevel object, and the message names that
			// referenced level, not the job level being saved.
			if (Objects.nonNull(corJobLevel) && !corJobLevel.getBoolean("iscorjoblevel"))
			{
                String msg = ResManager.loadKDString("职级“{0}”不在集团职级方案中，请选择集团职级方案中的职级。",
                        "JobLevelValidateCorJobLevelInScmValidator_0", "hrmp-hbjm-opplugin", corJobLevel.getString("name"));
                this.addFatalErrorMessage(dataEntity, msg);
			}
		}
	}
}
