/*
 * Enable operation for level schemes that loads every field of hbjm_joblevelscmhr for the records
 * and registers JobLevelScmEnableValidator to check them.
 */
package kd.hrmp.hbjm.opplugin.web;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hrmp.hbjm.opplugin.web.validator.JobLevelScmEnableValidator;

/**
 * 级数维护档启用逻辑
 */
public final class JobLevelScmEnableOp extends HBJMDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // 获取所以的字段
        Map<String, IDataEntityProperty> fields =
                EntityMetadataCache.getDataEntityType("hbjm_joblevelscmhr").getFields();
        List<String> fieldKeys = evt.getFieldKeys();
        // All field keys are added so no scheme field is missing when the validator reads the
        // records.
        fieldKeys.addAll(fields.keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new JobLevelScmEnableValidator());
    }
}
