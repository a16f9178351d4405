/*
 * Blocks setting iscorjoblevelscm on a job-level scheme while current-version job levels that
 * reference it either reference several schemes or have a corjoblevel. For each saved entity, the
 * helper fetches the scheme's flag by id and compares it with the incoming value, and the job
 * levels that reference the scheme are loaded from hbjm_joblevelhr. Only a change away from a
 * stored "0" is checked. Each entity gets at most one fatal message, and the multi-scheme case
 * takes precedence over the corjoblevel case.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 职级方案被引用时，如果职级同时关联了其他职级方案，或者职级关联了集团职级，那么不允许将该方案设置为集团职级方案
 */
public class JobLevelScmRefValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_joblevelscmhr").getFields();
		Set<String> fieldKeys = super.preparePropertys();
		fieldKeys.addAll(fields.keySet());
		return fieldKeys;
	}

	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
			return;
		}
		this.validateJobLevelScmRef(dataEntities);
	}

	private void validateJobLevelScmRef(ExtendedDataEntity[] dataEntities) {
		HRBaseServiceHelper jobLevelScmServiceHelper = HRBaseServiceHelper.create("hbjm_joblevelscmhr");
		HRBaseServiceHelper jobLevelServiceHelper = HRBaseServiceHelper.create("hbjm_joblevelhr");
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject jobScmDyn = dataEntity.getDataEntity();
			Long pkId = jobScmDyn.getLong("id");
			// A null or zero id means the scheme has not been saved, so no job level can reference
			// it yet and the entity is skipped.
			if (pkId == null || pkId == 0) {
				continue;
			}
			QFilter qFilter = new QFilter("id", QCP.equals, pkId);
			DynamicObject jobScm = jobLevelScmServiceHelper.queryOriginalOne("iscorjoblevelscm", qFilter);
			// Only current-version job levels whose joblevelscm entries include this scheme are
			// loaded, with just the three fields the checks below read.
			DynamicObject[] joblevels = jobLevelServiceHelper.load("name,joblevelscm,corjoblevel", new QFilter[]{
					new QFilter("joblevelscm.fbasedataid", QCP.equals, pkId).and("iscurrentversion", QCP.equals, "1"),
			});
			if (joblevels.length > 0) {
				// 关联了集团职级，或者多职级方案不能修改是否集团方案
				boolean isCanEdit = Arrays.stream(joblevels).anyMatch(jobLevel -> jobLevel.getDynamicObjectCollection("joblevelscm").size() > 1 || jobLevel.getDynamicObject("corjoblevel") != null);
				// 判断不能修改的类型
				List<DynamicObject> joblevelJobScmMuls = Arrays.stream(joblevels).filter(jobLevel -> jobLevel.getDynamicObjectCollection("joblevelscm").size() > 1).collect(Collectors.toList());
				List<DynamicObject> joblevelsCorNotNull = Arrays.stream(joblevels).filter(jobLevel -> jobLevel.getDynamicObject("corjoblevel") != null).collect(Collectors.toList());
				// All three conditions must hold: the flag changes, some job level blocks it, and
				// the stored flag is "0". Example: stored "0", incoming "1", one job level with
				// two schemes gives an error; stored "1", incoming "0" gives none.
				if (!HRStringUtils.equalsIgnoreCase(jobScm.getString("iscorjoblevelscm"), jobScmDyn.getString("iscorjoblevelscm")) && isCanEdit && HRStringUtils.equalsIgnoreCase(jobScm.getString("iscorjoblevelscm"), "0")) {
					// 只针对“想要设置为集团职级方案”的判断
					String msg;
					if (null != joblevelJobScmMuls && joblevelJobScmMuls.size() > 0) {
						// Only the first matching job level is named, and its name fills both
						// placeholders.
						String joblevelname = joblevelJobScmMuls.get(0).getString("name");
						//不能设置为集团职级方案
						msg = ResManager.loadKDString("该方案被职级“{0}”引用，同时职级“{1}”也关联了其他职级方案，如果需要修改为集团职级方案，职级只能关联一个集团职级方案，不能关联其他职级方案。", "JobLevelScmRefValidator_0", "hrmp-hbjm-opplugin", new Object[]{joblevelname, joblevelname});
						this.addFatalErrorMessage(dataEntity, msg);
					} else if (null != joblevelsCorNotNull && joblevelsCorNotNull.size() > 0) {
						String joblevelname = joblevelsCorNotNull.get(0).getString("name");
						//不能设置为集团职级方案
						msg = ResManager.loadKDString("该方案被职级“{0}”引用，同时职级“{1}”也关联了集团职级，如果需要修改为集团职级方案，需要将职级的集团职级清空。", "JobLevelScmRefValidator_1", "hrmp-hbjm-opplugin", new Object[]{joblevelname, joblevelname});
						this.addFatalErrorMessage(dataEntity, msg);
					}
				}
			}
		}

	}
}
