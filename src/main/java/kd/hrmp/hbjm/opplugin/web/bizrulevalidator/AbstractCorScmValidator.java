/*
 * Allows only one enabled scheme with its flag at "1". The flag is iscorjobgradescm for
 * hbjm_jobgradescmhr and iscorjoblevelscm for any other entity. validate takes the entity name
 * from the first record and hands the batch to validateIsCorScm. For each flagged record,
 * validateIsCorScm queries for another enabled, flagged scheme in the database and also counts
 * flagged records within the batch. Subclasses supply only buildErrorMessage, which receives the
 * record, the matched stored scheme (possibly null) and the batch's first flagged name.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 集团等级方案校验，即集团等级方案只有一个启用的
 */
public abstract class AbstractCorScmValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        // The first record's entity name is used for the whole batch, so it also picks the flag
        // field for every record.
        String entityNumber = dataEntities[0].getDataEntity().getDataEntityType().getName();
        validateIsCorScm(entityNumber, dataEntities);
    }

    private void validateIsCorScm(String entityNumber, ExtendedDataEntity[] dataEntities) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityNumber);
        String corFlagField = "";
        if (HRStringUtils.equalsIgnoreCase(entityNumber, "hbjm_jobgradescmhr")) {
            corFlagField = "iscorjobgradescm";
        } else {
            corFlagField = "iscorjoblevelscm";
        }
        // 校验库里是否已经存在集团职等/级数方案
        QFilter qFilter = new QFilter(corFlagField, "=", "1");
        qFilter.and(new QFilter("enable", "=", "1"));
        Boolean existCorJobScm = false;
        int flag = 0;
        String importCorjobScmname = "";
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobScmDyn = dataEntity.getDataEntity();
            if (HRStringUtils.equalsIgnoreCase(jobScmDyn.getString(corFlagField), "1")) {
                // Only the first flagged record's name is kept and passed to every error built in
                // this batch.
                if(HRStringUtils.isEmpty(importCorjobScmname)) {
                    importCorjobScmname = jobScmDyn.getString("name");
                }
                Long pkId = jobScmDyn.getLong("id");
                // Each flagged record's own id is excluded so an existing scheme doesn't match
                // itself. These exclusions pile up on the shared filter, so after ids 5 and 7 both
                // are skipped.
                if (pkId != null && pkId != 0L) {
                    qFilter.and(new QFilter("id", "!=", pkId));
                }
                DynamicObject corScm = serviceHelper.queryOriginalOne("name", qFilter);
                if (corScm != null) {
                    buildErrorMessage(dataEntity, corScm,importCorjobScmname);
                }
                existCorJobScm = true;
                // flag counts the flagged records already seen, so every flagged record after the
                // first gets an error. For example, two new flagged schemes with none stored make
                // the second one fail.
                if (existCorJobScm && flag != 0) {
                    buildErrorMessage(dataEntity, corScm,importCorjobScmname);
                }
                flag ++;
            }
        }
    }

    /**
     * 构建错误信息
     * @param dataEntity 当前行数据
     * @param corScm 满足条件的其他集团职等数据
     * @param importCorjobScmname 当前导入数据中的集团信息
     */
    protected abstract void buildErrorMessage(ExtendedDataEntity dataEntity, DynamicObject corScm, String importCorjobScmname);
}
