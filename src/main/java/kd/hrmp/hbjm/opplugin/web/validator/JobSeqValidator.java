/*
 * Blocks the his_disable operation on job sequences that still have usable job families under
 * them. It queries families for the submitted sequence ids and adds a fatal error to each sequence
 * that has one.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;

public class JobSeqValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        final String OP_DISABLE_HIS = "his_disable";
        // Any other operation key passes without a check.
        if (HRStringUtils.equals(this.getOperateKey(), OP_DISABLE_HIS)) {
            validateEnabledJobFam(dataEntities);
        }

    }

    /**
     * 校验是否存在生效的职位族
     */
    private void validateEnabledJobFam(ExtendedDataEntity[] dataEntities) {
        // Maps each submitted sequence id to its entity; the ids must be distinct, because
        // Collectors.toMap rejects duplicate keys.
        Map<Long, ExtendedDataEntity> idJobSeqMap = Arrays.stream(dataEntities).collect(Collectors.toMap(dy -> dy.getDataEntity().getLong("id"), dy -> dy));
        DynamicObject[] jobFamilyDys = JobRepository.getInstance().queryByJobSeqIds(idJobSeqMap.keySet());
        if (Objects.isNull(jobFamilyDys) || jobFamilyDys.length == 0) {
            return;
        }
        Map<Long, String> jobSeqNumberMap = new HashMap<>(jobFamilyDys.length);
        // Several families can share one sequence, so collapsing them by jobseq id gives a single
        // error per sequence.
        for (DynamicObject jobFamilyDy : jobFamilyDys) {
            jobSeqNumberMap.put(jobFamilyDy.getLong("jobseq"), jobFamilyDy.getString("jobseq.number"));
        }
        for (Long key : jobSeqNumberMap.keySet()) {
            ExtendedDataEntity extendedData = idJobSeqMap.get(key);
            final String msg = ResManager.loadKDString("禁用失败，职位序列下存在可用的职位族。", "JobSeqValidator_1", "hrmp-hbjm-opplugin");
            this.addFatalErrorMessage(extendedData, msg);
        }
    }
}
