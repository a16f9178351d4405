/*
 * Saves level schemes, normalizing their iscorjoblevelscm flag before the transaction and pushing
 * it onto the job levels that reference them afterwards. beforeExecuteOperationTransaction fills
 * an empty flag with "0". endOperationTransaction collects the saved scheme ids and loads the
 * hbjm_joblevelhr records whose joblevelscm entries point at any of them. Each saved scheme sets
 * iscorjoblevel on its own levels to its flag, and one flagged "1" also clears their corjoblevel;
 * then the levels are saved.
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
 * 级数维护档保存逻辑
 */
public final class JobLevelScmSaveOp extends HRDataBaseOp {

    /**
     * 添加校验器
     *
     * @param args 事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] datas = e.getDataEntities();
        for (DynamicObject dynamicObject : datas) {
            // A missing flag is stored as "0", so the scheme always carries a definite value for
            // the "1" comparisons made at the end of the transaction.
            if (HRStringUtils.isEmpty(dynamicObject.getString("iscorjoblevelscm"))) {
                dynamicObject.set("iscorjoblevelscm", "0");
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        HRBaseServiceHelper jobLevelServiceHelper = HRBaseServiceHelper.create("hbjm_joblevelhr");
        // Ids of 0 are dropped before querying. For example, saving schemes with ids 5, 0 and 7
        // loads the levels whose joblevelscm entries point at 5 or 7.
        DynamicObject[] datas = args.getDataEntities();
        // 获取保存的级数维护档
        List<Long> scmIdList = Arrays.stream(datas).filter(data -> data.getLong("id") != 0)
                .map(data -> data.getLong("id"))
                .collect(Collectors.toList());
        //查询与之关联的级数字段的集团级数字段
        DynamicObject[] joblevels =
                jobLevelServiceHelper.load("iscorjoblevel,corjoblevel,joblevelscm", new QFilter[]{new QFilter("joblevelscm.fbasedataid", "in", scmIdList)});
        for (DynamicObject dynamicObject : datas) {
            // Each scheme copies its flag onto the levels linked to it; one flagged "1" also clears
            // their corjoblevel.
            if (joblevels.length > 0) {
                Arrays.stream(joblevels).filter(data -> data.getDynamicObjectCollection("joblevelscm").stream()
                        .anyMatch(scm -> scm.getLong("fbasedataid.id") == dynamicObject.getLong("id"))).forEach(data -> {
                    if (HRStringUtils.equalsIgnoreCase(dynamicObject.getString("iscorjoblevelscm"), "1")) {
                        data.set("corjoblevel", null);
                    }
                    data.set("iscorjoblevel", dynamicObject.getString("iscorjoblevelscm"));
                });
            }
        }
        // The save runs even when no saved scheme was flagged.
        jobLevelServiceHelper.save(joblevels);
    }

}
