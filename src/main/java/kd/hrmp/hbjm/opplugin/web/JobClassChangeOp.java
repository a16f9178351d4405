/*
 * Batch-change plugin for job classes. It checks the parent field with a validator. After the
 * transaction it reloads the current version of each changed job class by its boid and passes
 * those records to HBJMCommonBusUtils.syncJobAndJobClass, so jobs are synced from the data as it
 * stands now.
 */
package kd.hrmp.hbjm.opplugin.web;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hbjm.business.utils.HBJMCommonBusUtils;
import kd.hrmp.hbjm.opplugin.web.validator.JobClassParentFieldValidator;

/**
 * @desc 岗位序列异动批量变更
 */
public final class JobClassChangeOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new JobClassParentFieldValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // An empty or null batch returns early, so no query runs with an empty boid set.
        if(e.getDataEntities()==null || e.getDataEntities().length==0) return;
        // A Set is used, so several rows that share one boid cause only one lookup.
        Set<Long> boIdSet = Arrays.stream(e.getDataEntities()).
                map(jobClass -> jobClass.getLong("boid")).collect(Collectors.toSet());
        // The query keeps only rows with iscurrentversion = "1", so older versions with the same
        // boid are never synced.
        HRBaseServiceHelper jobClassHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        // 同步岗位序列
        DynamicObject[] jobClassArray = jobClassHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "in", boIdSet),
                new QFilter("iscurrentversion", "=", "1")});
        HBJMCommonBusUtils.syncJobAndJobClass(jobClassArray);
    }

}
