/*
 * Job validator whose extension step runs the shared cascade check from JobCommonValidator after
 * the base created-org check.
 */
package kd.hrmp.hbjm.opplugin.web.validator.importinfo;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class JobNewDataValidator  extends HbjmBaseNewDataValidator {
    private static final Log LOGGER = LogFactory.getLog(JobNewDataValidator.class);
    public JobNewDataValidator() {
    }
    @Override
    protected void doExtendValidate() {
        LOGGER.info("JobNewDataValidator doExtendValidate start");
        // Each mismatch becomes a fatal error on its record, as in the job class validator.
        JobCommonValidator.doCascadeDataValidate(this.getDataEntities(),(dataEntity,errorMsg)->this.addFatalErrorMessage(dataEntity,errorMsg));
        LOGGER.info("JobNewDataValidator doExtendValidate end");
    }
}
