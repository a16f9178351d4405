/*
 * Blocks changes to records whose stored copy is disabled. It groups the submitted entities by a
 * business key and reads the matching stored rows in one query. It then attaches a fatal error to
 * every entity whose stored row has enable equal to "0". Versioned entity types are matched on
 * boid against the current version only; other types are matched on id.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description: 基础校验器
 */
public class JobBaseValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // An empty batch has nothing to check, and this return also keeps the dataEntities[0]
        // lookup below from failing.
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        validateEnableAndInitStatus(dataEntities);

    }

    /**
     * 校验数据是否已启用，已禁用的数据不可变更
     * 有版本的数据按 boid 匹配当前版本，否则按 id 匹配
     */
    private void validateEnableAndInitStatus(ExtendedDataEntity[] dataEntities) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(this.entityKey);
        Map<Long, List<ExtendedDataEntity>> dataMap = new HashMap<>(dataEntities.length);
        // An always-true condition that acts as the base onto which the version and key conditions
        // are ANDed.
        QFilter filter = new QFilter("1", "=", 1);
        String selectFields = "id,name,number,enable,initdatasource";
        // Field used to map each returned row back to its submitted entities; it switches to boid
        // for versioned types.
        String matchKey = "id";
        // The first entity's type decides the matching mode for the whole batch, so all entities
        // are expected to share one type.
        if (dataEntities[0].getDataEntity().getDataEntityType().getProperties().containsKey("iscurrentversion")) {
            matchKey = "boid";
            QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
            filter.and(currentFilter);
            // Entities whose boid is zero or less are left out of the query. Several entities with
            // the same boid share one list, so each of them gets the error.
            dataMap = Arrays.stream(dataEntities)
                    .filter(entity -> entity.getDataEntity().getLong("boid") > 0)
                    .collect(Collectors.groupingBy(item -> item.getDataEntity().getLong("boid"), Collectors.toList()));
            QFilter boidFilter = new QFilter("boid", "in", dataMap.keySet());
            filter.and(boidFilter);
            // boid has to be selected so that data.getLong(matchKey) can read it in the loop
            // below.
            selectFields = selectFields + ",boid";
        } else {
            dataMap = Arrays.stream(dataEntities)
                    .filter(entity -> entity.getDataEntity().getLong("id") > 0)
                    .collect(Collectors.groupingBy(item -> item.getDataEntity().getLong("id"), Collectors.toList()));
            QFilter idFilter = new QFilter("id", "in", dataMap.keySet());
            filter.and(idFilter);
        }
        DynamicObject[] dbDatas = serviceHelper.query(selectFields, new QFilter[]{filter});
        for (DynamicObject data : dbDatas) {
            // Only enable "0" counts as disabled; rows with any other value pass without an error.
            if ("0".equals(data.getString("enable"))) {
                String errorMsg = ResManager.loadKDString("数据已被禁用，不可变更。", "JobBaseValidator_0",
                        "hrmp-hbjm-opplugin", new Object[0]);
                for (ExtendedDataEntity extendedDataEntity : dataMap.get(data.getLong(matchKey))) {
                    addFatalErrorMessage(extendedDataEntity, errorMsg);
                }
            }
        }


    }

}
