/*
 * Stand-in for the host platform's operation runner. From the metadata it takes the plug-ins and
 * validators bound to the entity and operation key, runs the plug-ins' events, then every
 * validator; when none reports an error it does the operation's own work (save and change store,
 * enable and disable set "enable", delete removes unreferenced records) between the plug-ins'
 * beforeExecuteOperationTransaction and endOperationTransaction. An exception undoes the writes.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String opKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities == null || dataEntities.length == 0) {
            return result;
        }
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        MainEntityType entityType = dataEntities[0].getDataEntityType();
        Object snapshot = ORM.snapshot();
        try {
            List<HRDataBaseOp> plugins = new ArrayList<>();
            AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
            List<AbstractValidator> boundValidators = new ArrayList<>();
            for (String className : EntityMetadataCache.getBindings(entityType.getName(), opKey)) {
                Object bound = Class.forName(className).getDeclaredConstructor().newInstance();
                if (bound instanceof HRDataBaseOp) {
                    ((HRDataBaseOp) bound).init(entityType, dataEntities, operateOption);
                    plugins.add((HRDataBaseOp) bound);
                } else {
                    boundValidators.add((AbstractValidator) bound);
                }
            }
            PreparePropertysEventArgs propertysArgs = new PreparePropertysEventArgs();
            for (HRDataBaseOp plugin : plugins) {
                plugin.initialize(new InitOperationArgs());
                plugin.onPreparePropertys(propertysArgs);
                plugin.onAddValidators(validatorsArgs);
            }
            List<AbstractValidator> validators = new ArrayList<>(validatorsArgs.getValidators());
            validators.addAll(boundValidators);
            ExtendedDataEntity[] extendedEntities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new)
                    .toArray(ExtendedDataEntity[]::new);
            for (AbstractValidator validator : validators) {
                validator.init(extendedEntities, entityType.getName(), opKey, operateOption);
                validator.validate();
                result.getAllErrorInfo().addAll(validator.getErrors());
            }
            if (result.getAllErrorInfo().isEmpty()) {
                for (HRDataBaseOp plugin : plugins) {
                    plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(dataEntities));
                }
                execute(opKey, entityType, dataEntities, operateOption, result);
            }
            if (result.getAllErrorInfo().isEmpty()) {
                for (HRDataBaseOp plugin : plugins) {
                    plugin.endOperationTransaction(new EndOperationTransactionArgs(dataEntities));
                }
                result.setMessage(opKey + " succeeded");
                return result;
            }
            result.setMessage(result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("; ")));
        } catch (Exception e) {
            ORM.restore(snapshot);
            String message = e instanceof KDBizException ? e.getMessage() : e.toString();
            result.getAllErrorInfo().add(new OperateErrorInfo(message, null));
            result.setMessage(message);
        }
        result.setSuccess(false);
        return result;
    }

    private void execute(String opKey, MainEntityType entityType, DynamicObject[] dataEntities, OperateOption option,
            OperationResult result) {
        if ("delete".equals(opKey)) {
            List<String> ignored = Arrays.asList(option.getVariables().getOrDefault("ignorerefentityids", "").split(","));
            List<Long> ids = new ArrayList<>();
            for (DynamicObject dataEntity : dataEntities) {
                List<String> refEntities = ORM.findReferences(entityType.getName(), dataEntity.getLong("id"));
                refEntities.removeAll(ignored);
                if (!refEntities.isEmpty()) {
                    String refName = EntityMetadataCache.getDataEntityType(refEntities.get(0)).getDisplayName();
                    result.getAllErrorInfo().add(new OperateErrorInfo("数据已被“" + refName + "”引用，不能删除。", dataEntity.getPkValue()));
                }
                ids.add(dataEntity.getLong("id"));
            }
            if (result.getAllErrorInfo().isEmpty()) {
                ORM.delete(entityType.getName(), ids);
            }
            return;
        }
        if (opKey.endsWith("enable") || opKey.endsWith("disable")) {
            for (DynamicObject dataEntity : dataEntities) {
                dataEntity.set("enable", opKey.endsWith("disable") ? "0" : "1");
            }
        }
        ORM.save(dataEntities);
    }
}
