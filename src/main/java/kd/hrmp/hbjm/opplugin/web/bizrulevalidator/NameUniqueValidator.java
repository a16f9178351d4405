/*
 * Rejects an entity whose name is already used by another enabled record with the same createorg.
 * validate collects every name in the batch and runs one JobScmRepository lookup keyed by name. It
 * then checks each entity against every stored record with that name through validateNameUnique,
 * which returns an error text or an empty string. Two records count as the same record when their
 * boid matches, if the type has a boid property, or their id matches otherwise; with boid, only
 * stored rows flagged iscurrentversion can conflict.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.business.domain.repository.JobScmRepository;

/**
 * 名称唯一性校验(名称在创建组织下唯一)
 */
public class NameUniqueValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // createorg is added because validateNameUnique reads createorg.id from the entity.
        Set<String> fieldKeys = super.preparePropertys();
        fieldKeys.add("createorg");
        return fieldKeys;
    }

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
			return;
		}
        // The type name of the first entity is used for the whole batch, so all entities must
        // share one type.
        String entityNumber = dataEntities[0].getDataEntity().getDataEntityType().getName();
        List<String> jobScmNames = Arrays.stream(dataEntities)
                .map(data -> data.getDataEntity().getString("name"))
                .collect(Collectors.toList());
        // One query serves all names; the result maps each name to the stored records carrying it,
        // so a name missing from the map has no conflict.
        Map<String, List<DynamicObject>> nameAndDbDataMap = JobScmRepository.getInstance().queryBaseInfoByPropertyName(entityNumber, jobScmNames, "name");
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject jobscm = extendedDataEntity.getDataEntity();
            // Looks for a property named boid, ignoring case, so the same validator serves types
            // with and without it.
            boolean isBoid = jobscm.getDataEntityType().getProperties().stream().anyMatch(property -> HRStringUtils.equalsIgnoreCase("boid", property.getName()));
            Long boid = isBoid ? jobscm.getLong("boid") : jobscm.getLong("id");
            if (nameAndDbDataMap.containsKey(jobscm.getString("name"))) {
                List<DynamicObject> dyInDbList = nameAndDbDataMap.get(jobscm.getString("name"));
                if (!CollectionUtils.isEmpty(dyInDbList)) {
                    for (DynamicObject dyInDb : dyInDbList) {
                        String errMsg = validateNameUnique(boid, dyInDb, extendedDataEntity,isBoid);
                        if (HRStringUtils.isNotEmpty(errMsg)) {
                            this.addFatalErrorMessage(extendedDataEntity, errMsg);
                            // Only the first conflicting stored record produces a message, so each
                            // entity gets at most one name error.
                            break;
                        }
                    }
                }
            }
        }
	}

    private String validateNameUnique(Long boid, DynamicObject dyInDb, ExtendedDataEntity extendedDataEntity, boolean isBoid) {
        if (dyInDb == null || extendedDataEntity == null) {
            return "";
        }
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        if (dataEntity == null) {
            return "";
        }
        // 判断是不是本身，用boidInDb和boid比较
        long boidInDb = isBoid ? dyInDb.getLong("boid") : dyInDb.getLong("id");
        // 判断创建组织这两个的组织id是否相同
        Long createOrgIdInDb = dyInDb.getLong("createorg.id");
        Long createOrgIdCurrent = dataEntity.getLong("createorg.id");
        // A conflict needs both createorg ids non-null and equal and a different boid or id.
        // Example: stored createorg 10 with boid 1 against current createorg 10 with boid 2 goes
        // on to the enable check, while an equal boid is the same record and passes.
        if (createOrgIdInDb != null && createOrgIdCurrent != null && createOrgIdInDb.equals(createOrgIdCurrent) && boidInDb != boid) {
            // 如果创建组织的id相同，并且boidInDb和boid不相同，则意味着不是同一张单据
            // 则进一步判断启用状态是否是启用
            String enableStatus = dyInDb.getString("enable");
            // Only an enable value of exactly "1" counts, so disabled records with the same name
            // never block.
            boolean isEnabled = "1".equals(enableStatus);
            // 只有是当前版本或者不需要版本管理时才报错
            boolean shouldCheckVersion = true;
            if (isBoid) {
                // 如果需要版本管理，只对当前版本报错
                Boolean isCurrentVersion = dyInDb.getBoolean("iscurrentversion");
                // A null iscurrentversion is treated as not current, so only rows marked current
                // raise the error.
                shouldCheckVersion = isCurrentVersion != null && isCurrentVersion;
            }
            if (isEnabled && shouldCheckVersion) {
                // 如果启用状态是启用，并且是当前版本，则报错
                return ResManager.loadKDString("“{0}”:名称已存在，请修改。",
                        "NameUniqueValidator_0", "hrmp-hbjm-opplugin", dyInDb.getString("name"));
            }
        }
        // The empty string tells validate that this stored record does not conflict.
        return "";
    }

}
