/*
 * Rejects a parent choice that would create a cycle in the job class tree. For each submitted
 * class it loads the chosen parent's boid from hbjm_jobclasshr. It then compares that boid against
 * the boids of the class itself and all of its sub-classes.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbjm.business.utils.HBJMCommonBusUtils;

/**
 * 【父级】校验器
 */
public class JobClassParentFieldValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject jobClass = extendedDataEntity.getDataEntity();
            HRBaseServiceHelper jobClassHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
            // Reads only the boid of the record whose id is the selected parent; when no record is
            // found, the entity passes.
            DynamicObject parentJobClass = jobClassHelper.queryOriginalOne("boid", new QFilter[]{new QFilter("id", "=", jobClass.getLong("parent.id"))});
            if (parentJobClass != null) {
                List<Long> subJobClassBoIdList = HBJMCommonBusUtils.getSubJobClassBoIdList(Collections.singletonList(jobClass.getLong("boid")));
                // The class's own boid is added so that choosing itself as parent is also caught.
                // For example, class boid 10 with child boid 11 gives {11, 10}, and a parent whose
                // boid is 10 or 11 is rejected.
                subJobClassBoIdList.add(jobClass.getLong("boid"));
                if (subJobClassBoIdList.contains(parentJobClass.getLong("boid"))) {
                    String errorMsg = ResManager.loadKDString("上级职位类不能为当前职位类或当前职位类的子类。", "JobClassValidator_3",
                            "hrmp-hbjm-opplugin", new Object[0]);
                    addErrorMessage(extendedDataEntity, errorMsg);
                }
            }

        }

    }
}
