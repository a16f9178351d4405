/*
 * Delete plugin for job grade schemes. After the base initialization it sets the
 * ignorerefentityids option variable to hbjm_jobgradehr.
 */
package kd.hrmp.hbjm.opplugin.web;

import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @desc 岗位等级方案删除
 */
public final class JobGradeScmDeleteOp extends HRDataBaseOp {
    public JobGradeScmDeleteOp() {
    }

    public void initialize(InitOperationArgs initOperationArgs) {
        super.initialize(initOperationArgs);
        this.getOption().setVariableValue("ignorerefentityids","hbjm_jobgradehr");
    }

}
