/*
 * Checks that job names are unique, but only when the job-name system parameter turns the check
 * on. Records are split by whether they carry a job class. Those with a class must be unique on
 * name, sequence, family and class. Those without a class must be unique on name, sequence and
 * family among other classless jobs. Each group goes to an anonymous MultilangUniqueValidator
 * whose database query is limited to current, enabled versions and whose errors are written back
 * onto this validator.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbjm.business.utils.HbjmSystemParamHelper;

public class JobNameUniqueValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public void validate() {
        // Returns null when the system parameter is off, which ends validation here.
        ExtendedDataEntity[] needValideData = filterNeedValideData(dataEntities);
        if (needValideData == null || needValideData.length <= 0) {
            return;
        }

        List<ExtendedDataEntity> jobClassDataList = new ArrayList<>(needValideData.length);
        List<ExtendedDataEntity> jobFamilyDataList = new ArrayList<>(needValideData.length);
        for (ExtendedDataEntity data : needValideData) {
            DynamicObject jobclass = data.getDataEntity().getDynamicObject("jobclass");
            // A missing job class and a class id of zero or less both count as no class; for
            // example, a record with jobclass id 0 goes to the family check.
            if (jobclass == null || jobclass.getLong("id") <= 0) {
                jobFamilyDataList.add(data);
            } else {
                jobClassDataList.add(data);
            }
        }
        valideUnderJobClass(jobClassDataList.toArray(new ExtendedDataEntity[0]));
        valideUnderJobFamily(jobFamilyDataList.toArray(new ExtendedDataEntity[0]));
    }

    private void valideUnderJobClass(ExtendedDataEntity[] data) {
        if(data == null || data.length <= 0){
            return;
        }

        String jobClassValideErrorInfo = ResManager.loadKDString("同一个序列/族/类下不能存在相同的职位名称，请修改职位名称。", "JobNameUniqueValidator_0", "hrmp-hbjm-opplugin");
        // Because jobclass is part of the key, two jobs with the same name and family but
        // different classes are both accepted.
        MultilangUniqueValidator multilangUniqueValidator_class = new MultilangUniqueValidator(data, new String[]{"name", "jobseq", "jobfamily", "jobclass"}, jobClassValideErrorInfo) {

            @Override
            protected QFilter getCommonFilter() {

                return JobNameUniqueValidator.this.getFilter();

            }

            @Override
            protected void buildErrorMessage(ExtendedDataEntity entity, String errorInfo) {
                // Errors are added to the outer validator rather than the inner one, so they are
                // reported against this validator's data entities.
                JobNameUniqueValidator.this.addErrorMessage(entity, errorInfo);
            }
        };
        multilangUniqueValidator_class.validate();

    }

    private void valideUnderJobFamily(ExtendedDataEntity[] data) {

        if(data == null || data.length <= 0){
            return;
        }

        String jobFamilyValideErrorInfo = ResManager.loadKDString("同一个序列/族下不能存在相同职位名称，请修改职位名称。", "JobNameUniqueValidator_1", "hrmp-hbjm-opplugin");
        MultilangUniqueValidator multilangUniqueValidator_family = new MultilangUniqueValidator(data, new String[]{"name", "jobseq", "jobfamily"}, jobFamilyValideErrorInfo) {
            @Override
            protected QFilter getCommonFilter() {
                // Restricting the query to jobclass.id = 0 means a classless job only clashes with
                // stored jobs that also have no class.
                return JobNameUniqueValidator.this.getFilter().and(new QFilter("jobclass.id", "=", 0));
            }

            @Override
            protected void buildErrorMessage(ExtendedDataEntity entity, String errorInfo) {
                JobNameUniqueValidator.this.addErrorMessage(entity, errorInfo);
            }
        };
        multilangUniqueValidator_family.validate();
    }

    protected ExtendedDataEntity[] filterNeedValideData(ExtendedDataEntity[] data) {
        if (data != null && data.length > 0) {
            // The parameter is read only when there is data; null or empty input is returned
            // unchanged.
            boolean param = HbjmSystemParamHelper.getJobNameValideParameterByRootId();
            if (!param) {
                return null;
            }
        }

        return data;
    }

    protected QFilter getFilter() {
        // A new filter is built on every call, so a caller can add conditions to it with and()
        // without affecting other callers.
        QFilter filter = new QFilter("iscurrentversion", "=", "1");
        filter.and(new QFilter("enable", "=", "1"));
        return filter;
    }

}
