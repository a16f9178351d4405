/*
 * Stand-in for the host platform's argument of a plug-in's endOperationTransaction: the records.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class EndOperationTransactionArgs extends BeforeOperationArgs {
    public EndOperationTransactionArgs(DynamicObject[] dataEntities) {
        super(dataEntities);
    }
}
