/*
 * Save plugin for job grades. It loads every hbjm_jobgradehr field. Before the transaction it
 * decides whether any linked job grade scheme is flagged iscorjobgradescm, copies that result into
 * iscorjobgrade, and clears corjobgrade when it is true.
 */
package kd.hrmp.hbjm.opplugin.web;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @desc 岗位等级保存事件
 */
public final class JobGradeSaveOp extends HBJMDataBaseOp {
	private static final Log logger = LogFactory.getLog(JobGradeSaveOp.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs evt) {
		Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_jobgradehr").getFields();
		List<String> fieldKeys = evt.getFieldKeys();
		fieldKeys.addAll(fields.keySet());
	}

	/**
	 * No validators are registered for this save.
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		// The scheme helper is created once and reused for every record in the batch.
		HRBaseServiceHelper jobGradeScmServiceHelper = HRBaseServiceHelper.create("hbjm_jobgradescmhr");
		super.beforeExecuteOperationTransaction(e);
		DynamicObject[] datas = e.getDataEntities();
		for (DynamicObject jobGrade : datas) {
			boolean iscorjobgradescm = false;
			DynamicObjectCollection jobGradeScmCollection = jobGrade.getDynamicObjectCollection("jobgradescm");
			// A non-empty importtype variable marks an import. In that case the scheme flags are
			// read from the database by id, not from the referenced objects in memory.
			if (HRStringUtils.isNotEmpty(getOption().getVariables().getOrDefault("importtype", ""))) {
				// 导入时按方案id重新加载岗位等级方案
				List<Long> jobGradeScmIds =
						jobGradeScmCollection.stream()
								.filter((dynamicObject) -> dynamicObject.getDynamicObject("fbasedataid") != null)
								.map((dynamicObject) -> dynamicObject.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
				DynamicObject[] jobGradeScmArrays =
						jobGradeScmServiceHelper.loadDynamicObjectArray(new QFilter[] { new QFilter("id", "in", jobGradeScmIds) });
				// anyMatch means one core scheme is enough. Schemes flagged false, true give true.
				iscorjobgradescm = Arrays.stream(jobGradeScmArrays)
						.anyMatch((dynamicObject) -> dynamicObject.getBoolean("iscorjobgradescm"));
			} else if (jobGradeScmCollection != null && jobGradeScmCollection.size() > 0) {
				iscorjobgradescm = jobGradeScmCollection.stream()
						.anyMatch((dynamicObject) -> dynamicObject.getDynamicObject("fbasedataid").getBoolean("iscorjobgradescm"));
			}
			// A grade linked to a core scheme keeps no separate corjobgrade.
			if (iscorjobgradescm) {
				jobGrade.set("corjobgrade", null);
			}
			// This line always runs, so a grade with no core scheme is saved with iscorjobgrade =
			// false.
			jobGrade.set("iscorjobgrade", iscorjobgradescm);
		}
	}
}
