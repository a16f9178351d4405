/*
 * Delete plugin: after the base initialization, it looks up the entity being deleted in
 * DeleteIgnoreEnum and stores that entry's ignore value in the operation's ignorerefentityids
 * option variable.
 */
package kd.hrmp.hbjm.opplugin.web;

import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hbjm.common.model.DeleteIgnoreEnum;

/**
 * @desc 删除时忽略引用冲突的元数据
 */
public final class DeleteIgnorInitMetaOp extends HRDataBaseOp {
    public DeleteIgnorInitMetaOp() {
    }

    public void initialize(InitOperationArgs initOperationArgs) {
        super.initialize(initOperationArgs);
        DeleteIgnoreEnum deleteIgnoreEnum = DeleteIgnoreEnum.existMeta(this.billEntityType.getName());
        this.getOption().setVariableValue("ignorerefentityids", deleteIgnoreEnum.getIgnoreValue());
    }

}
