/*
 * Blocks changing a grade's scheme list once the grade is referenced elsewhere. For each record
 * with a non-zero id, validateJobGradeLevelRef loads the stored grade by boid and compares the
 * scheme ids in the record's jobgradescm entries with the stored ones. When the two sets differ
 * and isRefrenced reports references for that boid, it adds a fatal error whose text comes from
 * buildRefMessage, then stops checking further records.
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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职等引用校验
 */

public class JobGradeRefValidator extends AbstractJobGradeLevelRefValidator {

    @Override
    public Set<String> preparePropertys() {
        Map<String, IDataEntityProperty> fields =
                EntityMetadataCache.getDataEntityType("hbjm_jobgradehr").getFields();
        Set<String> fieldKeys = super.preparePropertys();
        fieldKeys.addAll(fields.keySet());
        return fieldKeys;
    }

    @Override
    public void validateJobGradeLevelRef(String entityNumber) {
        HRBaseServiceHelper jobGradeServiceHelper = HRBaseServiceHelper.create(entityNumber);
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobGradeDyn = dataEntity.getDataEntity();
            // New records with id 0 have nothing stored to compare against and are skipped.
            if (jobGradeDyn.getLong("id") != 0) {
                // Only the scheme entries of the stored copy are loaded, looked up by boid, so the
                // comparison is against what is saved.
                DynamicObject jobGradeDBDyn = jobGradeServiceHelper.loadOne("jobgradescm.fbasedataid",jobGradeDyn.getLong("boid"));
                if(jobGradeDBDyn!=null) {
                    Map<Object,BaseDataCheckRefrenceResult> resultMap = isRefrenced(entityNumber,jobGradeDyn.getLong("boid"));
                    DynamicObjectCollection jobGradeScmCollection = jobGradeDyn.getDynamicObjectCollection("jobgradescm");
                    DynamicObjectCollection jobGradeScmDBCollection = jobGradeDBDyn.getDynamicObjectCollection("jobgradescm");
                    // Entries without a scheme are ignored, and because sets are compared, order
                    // and duplicates don't matter. For example, saved {3, 4} and edited {4, 3, 3}
                    // count as unchanged.
                    Set<Long> jobGradeScmIdSet = jobGradeScmCollection.stream()
                            .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid")!=null)
                            .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                            .collect(Collectors.toSet());
                    Set<Long> jobGradeScmDBIdSet = jobGradeScmDBCollection.stream()
                            .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid")!=null)
                            .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                            .collect(Collectors.toSet());
                    // The reference lookup already ran for every stored grade, but an error needs
                    // both a changed scheme set and a non-null, non-empty result.
                    if(!jobGradeScmIdSet.equals(jobGradeScmDBIdSet) && resultMap != null && !resultMap.isEmpty()) {
                        String msg = buildRefMessage(resultMap.get(jobGradeDyn.getLong("boid")));
                        this.addFatalErrorMessage(dataEntity, msg);
                        // The break ends the loop after the first error, so later records in the
                        // batch are not checked.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the localized text loaded under key JobGradeRefValidator_0 in hrmp-hbjm-opplugin.
     */
    public String buildRefMessage(BaseDataCheckRefrenceResult refrenceResult) {
        return ResManager.loadKDString("职等已被引用，不能修改职等方案。",
                "JobGradeRefValidator_0", "hrmp-hbjm-opplugin");
    }
}
