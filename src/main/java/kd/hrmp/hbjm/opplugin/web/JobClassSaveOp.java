/*
 * Save plugin for job classes. Just before the save transaction it works out each record's
 * jobclasslevel from its parent, so the tree depth is always stored from the parent actually
 * chosen.
 */
package kd.hrmp.hbjm.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @desc 岗位序列保存
 */
public final class JobClassSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    @Override
    public void initialize(InitOperationArgs e) {
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        // Both the array and each parent are checked for emptiness, so an empty batch or a root
        // record does not fail.
        if (!ObjectUtils.isEmpty(entities)) {
            for (DynamicObject dyn : entities) {
                DynamicObject parent = dyn.getDynamicObject("parent");
                if (!ObjectUtils.isEmpty(parent)) {
                    // A child is one level deeper than its parent. A parent at level 2 gives 3.
                    // This relies on the parent's own level having been stored earlier.
                    dyn.set("jobclasslevel", parent.getInt("jobclasslevel") + 1);
                } else {
                    dyn.set("jobclasslevel", 1);
                }
            }
        }
        // The super call comes after the levels are set, so the base logic sees the final values.
        super.beforeExecuteOperationTransaction(e);
    }
}
