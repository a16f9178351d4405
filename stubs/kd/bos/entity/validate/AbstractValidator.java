/*
 * Stand-in for the host platform's validator base: the operation runner hands it the records,
 * entity key, operate key and option, calls validate, and reads the errors it added.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    protected String entityKey;
    private String operateKey;
    private OperateOption option;
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public void init(ExtendedDataEntity[] dataEntities, String entityKey, String operateKey, OperateOption option) {
        this.dataEntities = dataEntities;
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
    }

    public abstract void validate();

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new OperateErrorInfo(message, dataEntity.getDataEntity().getPkValue()));
    }

    /**
     * The stub records a fatal error as an ordinary error, whereas the platform's validator gives
     * it the fatal error level.
     */
    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }

    public List<OperateErrorInfo> getErrors() {
        return errors;
    }
}
