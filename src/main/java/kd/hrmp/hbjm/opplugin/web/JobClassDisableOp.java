/*
 * Disable plugin for job classes. It loads every field of hbjm_jobclasshr and then runs
 * JobClassValidator against the full records.
 */
package kd.hrmp.hbjm.opplugin.web;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hrmp.hbjm.opplugin.web.validator.JobClassValidator;

/**
 * @desc 岗位序列停用
 */
public final class JobClassDisableOp extends HBJMDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_jobclasshr").getFields();
        List<String> fieldKeys = evt.getFieldKeys();
        // Adding every field key makes sure the validator can read any property, not only the ones
        // the form sent.
        fieldKeys.addAll(fields.keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new JobClassValidator());
    }

}
