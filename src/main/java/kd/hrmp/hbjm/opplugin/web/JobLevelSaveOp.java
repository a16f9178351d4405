/*
 * Sets each level record's iscorjoblevel flag from the schemes in its joblevelscm entries before
 * the save transaction runs. onPreparePropertys adds every field key of hbjm_joblevelhr so the
 * entries and flag fields are loaded. beforeExecuteOperationTransaction then marks a record true
 * when any linked scheme has iscorjoblevelscm set, and clears its corjoblevel in that case. When
 * the importtype option variable is non-empty, scheme flags are reread from hbjm_joblevelscmhr
 * rather than taken from the entry objects.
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

public final class JobLevelSaveOp extends HBJMDataBaseOp {
    private static final Log logger = LogFactory.getLog(JobLevelSaveOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // 获取所以的字段
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_joblevelhr").getFields();
        List<String> fieldKeys = evt.getFieldKeys();
        // Every field key is added so that joblevelscm, corjoblevel and iscorjoblevel can be read
        // and written in the transaction step.
        fieldKeys.addAll(fields.keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        HRBaseServiceHelper jobLevelScmServiceHelper = HRBaseServiceHelper.create("hbjm_joblevelscmhr");
        DynamicObject[] datas = e.getDataEntities();
        for (DynamicObject jobLevel : datas) {
            boolean iscorjoblevelscm = false;
            DynamicObjectCollection jobLevelScmCollection = jobLevel.getDynamicObjectCollection("joblevelscm");
            // A non-empty importtype marks an import, so the listed schemes are reloaded by id and
            // their stored flags decide. For example, entries pointing at schemes 11 and 12, where
            // only 12 is stored as flagged, give true.
            if (HRStringUtils.isNotEmpty(getOption().getVariables().getOrDefault("importtype", ""))) {
                List<Long> jobLevelScmIds = jobLevelScmCollection.stream()
                        .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                        .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toList());
                // 导入时从库中重新加载级数方案
                DynamicObject[] jobLevelScmArrays = jobLevelScmServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobLevelScmIds)});
                iscorjoblevelscm = Arrays.stream(jobLevelScmArrays).anyMatch(dynamicObject -> dynamicObject.getBoolean("iscorjoblevelscm"));
            } else if (jobLevelScmCollection != null && jobLevelScmCollection.size() > 0) {
                // Outside import the flag comes from the scheme objects on the entries, and a null
                // or empty collection leaves it false.
                iscorjoblevelscm = jobLevelScmCollection.stream().anyMatch(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getBoolean("iscorjoblevelscm"));
            }
            if (iscorjoblevelscm) {
                jobLevel.set("corjoblevel", null);
            }
            // The flag is set on every record, so one whose schemes are all unflagged is stored as
            // false.
            jobLevel.set("iscorjoblevel", iscorjoblevelscm);
        }
    }
}
