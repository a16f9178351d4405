/*
 * Job class validator that, after the base created-org check, checks each record's hierarchy
 * chain. The record's job sequence must fit its job family, and the family must fit the parent
 * class; CascadeDataValideUtil judges each pair. Any broken link adds one fatal error to that
 * record.
 */
package kd.hrmp.hbjm.opplugin.web.validator.importinfo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.hbjm.business.application.cascadedata.CascadeDataValideUtil;

public class JobClassNewDataValidator extends HbjmBaseNewDataValidator {
    private static final Log LOGGER = LogFactory.getLog(JobClassNewDataValidator.class);
    @Override
    protected void doExtendValidate() {
        LOGGER.info("JobClassNewDataValidator doExtendValidate start");
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity data : dataEntities){
            DynamicObject parentClass = data.getDataEntity().getDynamicObject("parent");
            DynamicObject family = data.getDataEntity().getDynamicObject("jobfamily");
            DynamicObject seq = data.getDataEntity().getDynamicObject("jobseq");
            // The || short-circuits: if the sequence-family check fails, the family-parent check
            // is skipped, so a record gets at most one message even when both links are broken.
            if(!CascadeDataValideUtil.valideCascadeDynamicObject(seq,family,"jobseq")||
                    !CascadeDataValideUtil.valideCascadeDynamicObject(family,parentClass,"jobfamily")
            ){
                String errorMsg = ResManager.loadKDString("职位序列/职位族/上级职位类的层级关系不正确，请检查。", "JobClassNewDataValidator_0", "hrmp-hbjm-opplugin", new Object[0]);
                this.addFatalErrorMessage(data, errorMsg);
            }

        }
        LOGGER.info("JobClassNewDataValidator doExtendValidate end");
    }
}
