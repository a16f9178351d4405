/*
 * Stops a saved job level from changing its job level schemes once something else references it.
 * For each saved entity, it asks the inherited isRefrenced for references to the boid and loads
 * the stored scheme list for that boid. When the two sets of scheme ids differ and references
 * exist, it adds a fatal error and moves on.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class JobLevelRefValidator extends AbstractJobGradeLevelRefValidator {
	@Override
	public Set<String> preparePropertys() {
		// Adds every field of hbjm_joblevelhr, so id, boid and the scheme entries are loaded.
		Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_joblevelhr").getFields();
		Set<String> fieldKeys = super.preparePropertys();
		fieldKeys.addAll(fields.keySet());
		return  fieldKeys;
	}
	@Override
	public void validateJobGradeLevelRef(String entityNumber) {
        // entityNumber selects both the reference lookup and the stored record read below.
        HRBaseServiceHelper jobLevelServiceHelper = HRBaseServiceHelper.create(entityNumber);
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobLevelDyn = dataEntity.getDataEntity();
            // An id of 0 means the level is unsaved, so it has no stored schemes or references.
            if (jobLevelDyn.getLong("id") == 0){
                continue;
            }

            Map<Object, BaseDataCheckRefrenceResult> resultMap = isRefrenced(entityNumber, jobLevelDyn.getLong("boid"));
            // If no stored record exists for the boid, there is nothing to compare, so the level
            // passes.
            DynamicObject jobLevelDBDyn = jobLevelServiceHelper.loadOne("joblevelscm", jobLevelDyn.getLong("boid"));
            if (jobLevelDBDyn != null){
                DynamicObjectCollection jobLevelScmCollection = jobLevelDyn.getDynamicObjectCollection("joblevelscm");
                DynamicObjectCollection jobLevelScmDBCollection = jobLevelDBDyn.getDynamicObjectCollection("joblevelscm");

                // Sets ignore order and repeated entries. In-memory 3, 4 against stored 4, 3
                // passes, while 3 against stored 3, 4 fails if references exist.
                Set<Long> jobLevelScmIdSet = jobLevelScmCollection.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                        .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toSet());
                Set<Long> jobLevelScmDBIdSet= jobLevelScmDBCollection.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                        .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toSet());
                // 已被引用的职级不能修改职级方案
                if (!jobLevelScmIdSet.equals(jobLevelScmDBIdSet) && resultMap != null && !resultMap.isEmpty()) {
                    String msg = buildRefMessage(resultMap.get(jobLevelDyn.getLong("boid")));
                    addFatalErrorMessage(dataEntity, msg);
                    continue;
                }
            }

        }

	}

    /**
     * The message has no placeholders, so it names neither the level nor what refers to it.
     */
    private String buildRefMessage(BaseDataCheckRefrenceResult refrenceResult) {
        MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
        refMainType.getDisplayName().toString();
        return ResManager.loadKDString("职级已被引用，不能修改职级方案。", "JobLevelRefValidator_0",
                "hrmp-hbjm-opplugin", new Object[] {});
    }
}
