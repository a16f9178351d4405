/*
 * Save plugin for job grade schemes. Before the save it gives each scheme a stored
 * iscorjobgradescm value. After the transaction it loads the job grades that reference the saved
 * schemes, copies each scheme's core flag onto its own grades and saves them again.
 */
package kd.hrmp.hbjm.opplugin.web;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @desc 岗位等级方案保存
 */
public final class JobGradeScmSaveOp extends HRDataBaseOp {
    public JobGradeScmSaveOp() {
    }

    /**
     * No validators are registered for this save.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] datas = e.getDataEntities();
        for (DynamicObject dynamicObject : datas) {
            // An empty flag is stored as "0", so the flag compared with "1" later is never empty.
            if (HRStringUtils.isEmpty(dynamicObject.getString("iscorjobgradescm"))) {
                dynamicObject.set("iscorjobgradescm", "0");
            }
        }

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        HRBaseServiceHelper jobGradeServiceHelper = HRBaseServiceHelper.create("hbjm_jobgradehr");
        DynamicObject[] datas = args.getDataEntities();
        // 更新岗位等级对应的核心标识
        List<Long> scmIdList =
            Arrays.stream(datas).filter(data -> data.getLong("id") != 0L).map(data -> data.getLong("id")).collect(Collectors.toList());
        // iscorjobgrade and corjobgrade are the fields written back; jobgradescm tells which
        // saved scheme each grade belongs to.
        DynamicObject[] jobGrades = jobGradeServiceHelper.load("iscorjobgrade,corjobgrade,jobgradescm",
            new QFilter[] {new QFilter("jobgradescm.fbasedataid", "in", scmIdList)});
        for (DynamicObject dynamicObject : datas) {
            // Every saved scheme copies its flag onto its own grades; a scheme flagged "1" also
            // clears their corjobgrade.
            if (jobGrades.length > 0) {
                Arrays.stream(jobGrades).filter(data -> data.getDynamicObjectCollection("jobgradescm").stream()
                    .anyMatch(scm -> scm.getLong("fbasedataid.id") == dynamicObject.getLong("id"))).forEach(data -> {
                    if (HRStringUtils.equalsIgnoreCase(dynamicObject.getString("iscorjobgradescm"), "1")) {
                        data.set("corjobgrade", null);
                    }
                    data.set("iscorjobgrade", dynamicObject.getString("iscorjobgradescm"));
                });
            }
        }
        // The save is a direct helper save, so it runs no job grade operation plugins such as
        // JobGradeSaveOp.
        jobGradeServiceHelper.save(jobGrades);
    }
}
