/*
 * Batch-change plugin for job families. After the transaction it pushes each changed family's
 * jobseq down to its records. First it updates the current first-level job classes that point at
 * the family's boid, saves them and syncs their jobs. Then it updates the current jobs in that
 * family that have no job class. Each save goes through a local "save" operation with
 * HBJMCommonBusUtils.buildOption(). If any save fails, the error is logged and a KDBizException is
 * thrown, which stops the remaining families.
 */
package kd.hrmp.hbjm.opplugin.web;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hbjm.business.utils.HBJMCommonBusUtils;

/**
 * @desc 岗位族异动批量变更
 */
public final class JobFamiliesChangeOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(JobFamiliesChangeOp.class);

    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // An empty or null batch returns at once, so no queries run.
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) {
            return;
        }
        OperationServiceImpl operationService = new OperationServiceImpl();
        // 将岗位族的序列同步到关联的第一级岗位序列及岗位
        for (DynamicObject jobFamily : e.getDataEntities()) {
            // 第一级岗位序列
            HRBaseServiceHelper jobClassHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
            // Only level-1 job classes are changed directly. Deeper levels are not updated by this
            // method.
            DynamicObject[] jobClassArrays = jobClassHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("jobfamily.boid", "=", jobFamily.getLong("boid")),
                    new QFilter("jobclasslevel", "=", 1),
                    new QFilter("iscurrentversion", "=", "1")});
            if (jobClassArrays != null && jobClassArrays.length > 0) {
                Arrays.stream(jobClassArrays).forEach(jobClass -> {
                    jobClass.set("jobseq", jobFamily.get("jobseq"));
                });
                // Saving through the operation service runs the job class's own save logic, such
                // as the level calculation, rather than writing the rows straight to the table.
                OperationResult operationResult = operationService.localInvokeOperation("save", jobClassArrays, HBJMCommonBusUtils.buildOption());
                if (!operationResult.isSuccess()) {
                    String message = operationResult.getMessage();
                    logger.error("JobFamiliesChangeOp.endOperationTransaction 1 errorMessage:{}", HBJMCommonBusUtils.showErrorMessage(operationResult));
                    // The log records the detailed error text, while the exception carries only
                    // the result's summary message.
                    throw new KDBizException(message);
                }
                // Jobs are synced only after the job classes have been saved, so they read the new
                // jobseq.
                HBJMCommonBusUtils.syncJobAndJobClass(jobClassArrays);
            }
            // 未关联岗位序列的岗位
            HRBaseServiceHelper jobHelper = new HRBaseServiceHelper("hbjm_jobhr");
            // jobclass.id = 0 selects jobs with no job class. They cannot receive jobseq through a
            // job class, so they are updated directly.
            DynamicObject[] jobArrays = jobHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("jobfamily.boid", "=", jobFamily.getLong("boid")),
                    new QFilter("jobclass.id", "=", 0L),
                    new QFilter("iscurrentversion", "=", "1")});
            if (jobArrays != null && jobArrays.length > 0) {
                Arrays.stream(jobArrays).forEach(job -> {
                    job.set("jobseq", jobFamily.get("jobseq"));
                });
                OperationResult jobOperationResult = operationService.localInvokeOperation("save", jobArrays, HBJMCommonBusUtils.buildOption());
                if (!jobOperationResult.isSuccess()) {
                    String message = jobOperationResult.getMessage();
                    logger.error("JobFamiliesChangeOp.endOperationTransaction 2 errorMessage:{}", HBJMCommonBusUtils.showErrorMessage(jobOperationResult));
                    throw new KDBizException(message);
                }
            }
        }
    }
}
