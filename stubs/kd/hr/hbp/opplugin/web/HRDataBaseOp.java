/*
 * Stand-in for the host platform's HR operation plug-in base: the operation runner hands it the
 * entity type, the records and the option, then calls its events in order.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;

public class HRDataBaseOp {
    protected MainEntityType billEntityType;
    protected DynamicObject[] dataEntities;
    protected OperateOption operateOption;

    public void init(MainEntityType billEntityType, DynamicObject[] dataEntities, OperateOption operateOption) {
        this.billEntityType = billEntityType;
        this.dataEntities = dataEntities;
        this.operateOption = operateOption;
    }

    public OperateOption getOption() {
        return operateOption;
    }

    public void initialize(InitOperationArgs e) {
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }
}
