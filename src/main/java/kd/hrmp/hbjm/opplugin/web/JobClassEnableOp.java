/*
 * Enable plugin for job classes. It loads every hbjm_jobclasshr field so that
 * JobClassEnableValidator can check complete records.
 */
package kd.hrmp.hbjm.opplugin.web;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hrmp.hbjm.opplugin.web.validator.JobClassEnableValidator;

/**
 * @desc 岗位序列启用
 */
public final class JobClassEnableOp extends HBJMDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_jobclasshr").getFields();
        List<String> fieldKeys = evt.getFieldKeys();
        // The key set comes from the entity metadata cache, so a field added to the entity is
        // loaded here with no code change.
        fieldKeys.addAll(fields.keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new JobClassEnableValidator());
    }
}
