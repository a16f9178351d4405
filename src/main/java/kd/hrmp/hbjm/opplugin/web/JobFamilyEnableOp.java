package kd.hrmp.hbjm.opplugin.web;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hrmp.hbjm.opplugin.web.validator.JobFamilyEnableValidator;

/**
 * @desc 岗位族启用
 */
public final class JobFamilyEnableOp extends HBJMDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_jobfamilyhr").getFields();
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.addAll(fields.keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new JobFamilyEnableValidator());
    }
}
