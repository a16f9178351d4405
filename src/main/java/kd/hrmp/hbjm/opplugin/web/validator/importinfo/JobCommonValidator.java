/*
 * Shared cascade check for job records. It compares each record's job family with its job class's
 * family, and the record's sequence with its family's sequence. Each mismatch message goes to the
 * caller's consumer, which decides how it is recorded.
 */
package kd.hrmp.hbjm.opplugin.web.validator.importinfo;

import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hrmp.hbjm.business.application.cascadedata.JobCascadeDataValideApplicatioin;

public class JobCommonValidator {
    public static void doCascadeDataValidate(ExtendedDataEntity[] dataEntities, BiConsumer<ExtendedDataEntity, String> consumer) {
        JobCascadeDataValideApplicatioin applicatioin = JobCascadeDataValideApplicatioin.createInstance();
        for(ExtendedDataEntity data : dataEntities){
            DynamicObject dataEntity = data.getDataEntity();
            // Reports only when a class is set and the record's family id is non-zero and differs
            // from the class's family. For example, class family 5 with record family 7 reports,
            // but record family 0 does not.
            if(dataEntity.getDynamicObject("jobclass")!= null&&dataEntity.getDynamicObject("jobclass").getLong("jobfamily.id")!=dataEntity.getLong("jobfamily.id")&&dataEntity.getLong("jobfamily.id")!=0L){
                String errorMsg = ResManager.loadKDString("职位序列/职位族/职位类的层级关系不正确，请检查。", "JobCommonValidator_0", "hrmp-hbjm-opplugin", new Object[0]);
                consumer.accept(data, errorMsg);
            }
            // Runs independently of the first check, so one record can receive two messages.
            if(dataEntity.getDynamicObject("jobfamily")!= null&&dataEntity.getDynamicObject("jobfamily").getLong("jobseq.id")!=dataEntity.getLong("jobseq.id")&&dataEntity.getLong("jobseq.id")!=0L){
                String errorMsg = ResManager.loadKDString("职位序列/职位族/职位类的层级关系不正确，请检查。", "JobCommonValidator_0", "hrmp-hbjm-opplugin", new Object[0]);
                consumer.accept(data, errorMsg);
            }
        }
        applicatioin.close();
    }
}
