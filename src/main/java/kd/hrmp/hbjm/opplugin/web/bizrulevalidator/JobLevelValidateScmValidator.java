/*
 * Handles job levels that reference more than one scheme in joblevelscm. Such a job level is
 * rejected if any referenced scheme has iscorjoblevelscm set; otherwise it is rejected if the same
 * scheme id appears twice. The importtype option variable decides where the flag is read from: on
 * import, the schemes are loaded from hbjm_joblevelscmhr by id; otherwise the flag is taken from
 * the fbasedataid objects already on the entries. validate only guards against an empty batch, and
 * validateJobLevelScm fetches the entities again itself.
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
 * 职级关联多个职级方案时，不能包含集团职级方案，且职级方案不能重复
 *
 */
public class JobLevelValidateScmValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		// All hbjm_joblevelhr fields are requested so that joblevelscm is loaded on each entity.
		Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_joblevelhr").getFields();
		Set<String> fieldKeys = super.preparePropertys();
		fieldKeys.addAll(fields.keySet());
		return fieldKeys;
	}

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (Objects.isNull(dataEntities) || dataEntities.length == 0)
		{
			return;
		}
		this.validateJobLevelScm();
	}

	private void validateJobLevelScm() {
		HRBaseServiceHelper jobLevelScmServiceHelper = HRBaseServiceHelper.create("hbjm_joblevelscmhr");
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject jobLevelDyn = dataEntity.getDataEntity();
			DynamicObjectCollection jobLevelScmCollection = jobLevelDyn.getDynamicObjectCollection("joblevelscm");
			// Zero or one entry skips both checks, so a job level with a single scheme always
			// passes here, even when that scheme is flagged.
			if (jobLevelScmCollection.size() > 1) {
				// 有可能包含集团职级方案
				// 判断是否是导入的
				String name = "";
				boolean isCorJobLevel;
				// A non-empty importtype selects the path that takes each entry's id and loads the
				// schemes, so the flag and name come from the loaded rows.
				if (HRStringUtils.isNotEmpty(getOption().getVariables().getOrDefault("importtype", ""))) {
					List<Long> joblevelScmIds = jobLevelScmCollection.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null).map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
					DynamicObject[] joblevelScmArrays = jobLevelScmServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", joblevelScmIds)});
					isCorJobLevel = Arrays.stream(joblevelScmArrays).anyMatch(dynamicObject -> dynamicObject.getBoolean("iscorjoblevelscm"));
					// The names of all flagged schemes are joined with ", "; for example, flagged
					// schemes A and B give "A, B" in the message.
					name = Arrays.stream(joblevelScmArrays).filter(dynamicObject -> dynamicObject.getBoolean("iscorjoblevelscm")).map(dynamicObject -> dynamicObject.getString("name")).collect(Collectors.joining(", "));
				} else {
					// Entries with a null fbasedataid are left out of both the flag test and the
					// name list.
					isCorJobLevel = jobLevelScmCollection.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null).anyMatch(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getBoolean("iscorjoblevelscm"));
					name = jobLevelScmCollection.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null && dynamicObject.getDynamicObject("fbasedataid").getBoolean("iscorjoblevelscm")).map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.joining(", "));
				}
				if (isCorJobLevel) {
                    String msg = ResManager.loadKDString("“{0}”为集团职级方案，职等只能关联一个集团职级方案，不能同时关联集团职级方案和非集团职级方案。",
                            "JobLevelValidateScmValidator_0", "hrmp-hbjm-opplugin", name);
                    this.addFatalErrorMessage(dataEntity, msg);
                    continue;
                }
				// Counts entries per referenced scheme id and ignores null references; for
				// example, ids [5, 7, 5] give {5=2, 7=1}.
				Map<Object, Long> elementCounts = jobLevelScmCollection.stream()
						.filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
						.collect(
								Collectors.groupingBy(
										element -> element.getDynamicObject("fbasedataid").getLong("id"),
										Collectors.counting()
								)
						);

				// Any count above 1, like 5=2 above, marks a duplicate and adds one fatal error
				// for the entity.
				boolean hasDuplicates = elementCounts.values().stream()
						.anyMatch(count -> count > 1);
				if (hasDuplicates) {
					String errorMsg = ResManager.loadKDString("职级方案重复，请检查。",
							"JobLevelValidateScmValidator_1", "hrmp-hbjm-opplugin");
					this.addFatalErrorMessage(dataEntity, errorMsg);
				}
			}
		}
	}
}
