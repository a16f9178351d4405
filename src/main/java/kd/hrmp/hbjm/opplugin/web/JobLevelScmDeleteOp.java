/*
 * Delete operation for level schemes that, after the parent's setup, sets the ignorerefentityids
 * option variable to hbjm_joblevelhr.
 */
package kd.hrmp.hbjm.opplugin.web;

import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 级数维护档删除逻辑
 */
public final class JobLevelScmDeleteOp extends HRDataBaseOp {
    @Override
    public void initialize(InitOperationArgs initOperationArgs) {
        super.initialize(initOperationArgs);
        getOption().setVariableValue("ignorerefentityids", "hbjm_joblevelhr");
    }
}
