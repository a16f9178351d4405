/*
 * Enable plugin for job grade schemes. It loads every field of hbjm_jobgradescmhr so that
 * JobGradeScmEnableValidator sees complete records.
 */
package kd.hrmp.hbjm.opplugin.web;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hrmp.hbjm.opplugin.web.validator.JobGradeScmEnableValidator;

/**
 * @desc 岗位等级方案启用
 */
public final class JobGradeScmEnableOp extends HBJMDataBaseOp {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs evt) {
		Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_jobgradescmhr")
				.getFields();
		List<String> fieldKeys = evt.getFieldKeys();
		// Every metadata field key is added to the properties loaded for the operation.
		fieldKeys.addAll(fields.keySet());
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs evt) {
		evt.addValidator(new JobGradeScmEnableValidator());
	}
}
