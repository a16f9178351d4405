/*
 * Checks job grades that link more than one job grade scheme. Such a grade may not include any
 * corporate scheme and may not list the same scheme twice. For each entity with two or more scheme
 * entries, it decides whether any linked scheme is corporate: during import it reads the flags
 * from the database, otherwise from the entry references. A corporate hit yields one error naming
 * those schemes and skips the duplicate test.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class JobGradeValidateScmValidator extends AbstractHRBizRuleBaseValidator {

    /**
     * Loads every field of hbjm_jobgradehr, so the scheme entries and their references are
     * available in validate.
     */
    @Override
    public Set<String> preparePropertys() {
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType("hbjm_jobgradehr").getFields();
        Set<String> fieldKeys = super.preparePropertys();
        fieldKeys.addAll(fields.keySet());
        return fieldKeys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        this.validateJobGradeScm();
    }

    // 校验一个职等只能关联一个职等方案
    private void validateJobGradeScm() {
        // This helper reads job grade schemes (hbjm_jobgradescmhr) and is used only on the import
        // path.
        HRBaseServiceHelper jobGradeScmServiceHelper = HRBaseServiceHelper.create("hbjm_jobgradescmhr");

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject jobGradeDyn = dataEntity.getDataEntity();
            DynamicObjectCollection jobGradeScmCollection = jobGradeDyn.getDynamicObjectCollection("jobgradescm");
            // Zero or one entry cannot mix schemes or repeat one, so the grade passes.
            if (jobGradeScmCollection.size() <= 1) {
                // 职等方案只有一个，直接跳过
                continue;
            }
            boolean isCorJobGrade;
            // Stays empty on both paths when no linked scheme is corporate, because only corporate
            // schemes are joined.
            String name = "";
            // 判断是否为集团职等
            if (HRStringUtils.isNotEmpty(this.getOption().getVariables().getOrDefault("importtype", ""))) {
                // A non-empty importtype variable in the operation option selects this path. It
                // reloads the referenced schemes by id and reads the flag and name from the loaded
                // rows.
                List<Long> jobGradeScmIds = jobGradeScmCollection.stream()
                        .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                        .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
                        .collect(Collectors.toList());

                // 查询职等方案数据库中的记录
                DynamicObject[] jobGradeScmArrays = jobGradeScmServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobGradeScmIds)});
                isCorJobGrade = Arrays.stream(jobGradeScmArrays).anyMatch(dynamicObject -> dynamicObject.getBoolean("iscorjobgradescm"));

                // Joins every corporate scheme name; for example, corporate schemes A and B give
                // "A, B".
                name = Arrays.stream(jobGradeScmArrays)
                        .filter(dynamicObject -> dynamicObject.getBoolean("iscorjobgradescm"))
                        .map(dynamicObject -> dynamicObject.getString("name"))
                        .collect(Collectors.joining(", "));

            } else {
                // 判断是否为集团职等
                isCorJobGrade = jobGradeScmCollection.stream()
                        .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                        .anyMatch(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getBoolean("iscorjobgradescm"));
                // Entries whose reference is null are skipped here, both for the flag and for the
                // name.
                name = jobGradeScmCollection.stream()
                        .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null
                                && dynamicObject.getDynamicObject("fbasedataid").getBoolean("iscorjobgradescm"))
                        .map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getString("name"))
                        .collect(Collectors.joining(", "));
            }
            // Mixing a corporate scheme with others, or linking two corporate schemes, is reported
            // once and ends the checks for this entity.
            if (isCorJobGrade) {
                String msg = ResManager.loadKDString("“{0}”为集团职等方案，职等只能关联一个集团职等方案，不能同时关联集团职等方案和非集团职等方案。",
                        "JobGradeValidateScmValidator_0", "hrmp-hbjm-opplugin", new Object[]{name});
                addFatalErrorMessage(dataEntity, msg);
                continue;
            }

            // 统计各职等方案出现的次数，判断是否重复
            Map<Object, Long> elementCounts = jobGradeScmCollection.stream()
                    .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                    .collect(Collectors.groupingBy(element -> element.getDynamicObject("fbasedataid").getLong("id"), Collectors.counting()));

            // Groups entries by scheme id and ignores empty references. Ids 5, 5, 7 give counts
            // 5→2 and 7→1, so the single duplicate error fires.
            boolean hasDuplicates = elementCounts.values().stream().anyMatch(count -> count > 1);
            if (hasDuplicates) {
                String errorMsg = ResManager.loadKDString("职等方案重复，请检查。", "JobGradeValidateScmValidator_1", "hrmp-hbjm-opplugin", new Object[]{});
                addFatalErrorMessage(dataEntity, errorMsg);
            }
        }

    }
}
