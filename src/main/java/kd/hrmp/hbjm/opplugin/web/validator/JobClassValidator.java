/*
 * Guards the his_disable operation on job classes; other operation keys pass without checks. Two
 * independent checks run on the same batch. One flags classes that still have jobs linked through
 * the jobclass field. The other flags classes that still have sub-classes, but lets a parent be
 * disabled together with all of its children in one batch. Both checks attach fatal errors per
 * entity.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbjm.business.domain.repository.JobClassRepository;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 职位类校验器
 */
public class JobClassValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities)||dataEntities.length==0 ){
            return;
        }
        String OP_DISABLE_HIS = "his_disable";
        if (HRStringUtils.equals(this.getOperateKey(),OP_DISABLE_HIS)){
            //【禁用】校验
            //验证当前职位类下是否存在可用的职位，如果存在，不能禁用
            Set<Long> jobClassIdsWithJob = this.validateEnabledJobClass(dataEntities);
            //验证当前职位类下是否存在可用的子职位类，如果存在，不能禁用
            this.validateEnabledSubJobClass(dataEntities, jobClassIdsWithJob);
        }
    }

    /**
     * 【禁用】校验器
     * 验证当前职位类下是否存在可用的职位，如果存在，不能禁用
     * @return 存在可用职位的职位类id
     */
    private Set<Long> validateEnabledJobClass(ExtendedDataEntity[] dataEntities) {
        // Keys each submitted entity by id so job results can be routed back; two entities with
        // the same id would make toMap throw.
        Map<Long, ExtendedDataEntity> idJobClassMap = Arrays.stream(dataEntities).collect(
                Collectors.toMap(dy -> dy.getDataEntity().getLong("id"), dy -> dy));

        DynamicObject[] jobDys = JobRepository.getInstance().queryByJobClassIds(idJobClassMap.keySet());
        if (Objects.isNull(jobDys) || jobDys.length == 0) {
            return Collections.emptySet();
        }

        //若存在 则不能 禁用
        Set<Long> jobClassIds = Arrays.stream(jobDys).map(dy -> dy.getLong("jobclass")).collect(Collectors.toSet());
        for (Long jobClassId : jobClassIds) {
            ExtendedDataEntity extendedData = idJobClassMap.get(jobClassId);
            String errorMsg = ResManager.loadKDString("当前职位类下存在可用的职位，不可禁用。", "JobClassValidator_1",
                    "hrmp-hbjm-opplugin", new Object[0]);
            addFatalErrorMessage(extendedData,errorMsg);
        }
        return jobClassIds;
    }

    /**
     * 【禁用】校验器
     * 验证当前职位类下是否存在可用的子职位类，如果存在，不能禁用
     */
    private void validateEnabledSubJobClass(ExtendedDataEntity[] dataEntities, Set<Long> jobClassIdsWithJob) {
        //按父级归集子职位类；按层级从深到浅处理，同时禁用且无子类的职位类从其父级的子类集合中移除
        Set<Long> jobClassIdSet = Arrays.stream(dataEntities).map(dyn -> dyn.getDataEntity().getLong("id")).collect(Collectors.toSet());
        // Builds a map from parent id to the set of child ids, using the sub-classes the
        // repository returns for the submitted ids.
        DynamicObject[] subJobClass = JobClassRepository.getInstance().querySubJobClassByIds(jobClassIdSet);
        Map<Long,Set<Long>> subIdSetForJobClassMap = Maps.newHashMap();
        Arrays.stream(subJobClass).forEach(dyn -> {
            // The first child seen for a parent creates that parent's set, and later children are
            // added to it. The put in the else branch stores the same set again.
            if (CollectionUtils.isEmpty(subIdSetForJobClassMap.get(dyn.getLong("parent")))) {
                Set<Long> subJobClassIds = Sets.newHashSet();
                subJobClassIds.add(dyn.getLong("id"));
                subIdSetForJobClassMap.put(dyn.getLong("parent"),subJobClassIds);
            }else{
                Set<Long> subJobClassIds = subIdSetForJobClassMap.get(dyn.getLong("parent"));
                subJobClassIds.add(dyn.getLong("id"));
                subIdSetForJobClassMap.put(dyn.getLong("parent"),subJobClassIds);
            }
        });
        // Sorted by jobclasslevel in descending order so a child is handled before its parent;
        // levels 1, 3, 2 become 3, 2, 1.
        List<ExtendedDataEntity> sortedJobClass = Arrays.stream(dataEntities).sorted((o1, o2) -> {
            int jobclasslevel1 = o1.getDataEntity().getInt("jobclasslevel");
            int jobclasslevel2 = o2.getDataEntity().getInt("jobclasslevel");
            return jobclasslevel2 - jobclasslevel1;
        }).collect(Collectors.toList());
        for (int i = 0; i < sortedJobClass.size(); i++) {
            ExtendedDataEntity jobclassExtendedData = sortedJobClass.get(i);
            long jobClassId = jobclassExtendedData.getDataEntity().getLong("id");
            Set<Long> subJobClassIdSet = subIdSetForJobClassMap.get(jobClassId);
            // A class with no remaining children passes and, unless enabled jobs keep it, removes
            // itself from its parent's set. Example: parent 2 has only child 5, and both are
            // submitted. Child 5 comes first and empties {5}, so parent 2 then passes. If only 2
            // were submitted, or 5 had an enabled job, {5} would stay and 2 would be rejected.
            if (CollectionUtils.isEmpty(subJobClassIdSet)) {
                long parentId = jobclassExtendedData.getDataEntity().getLong("parent.id");
                Set<Long> newSubJobClass = subIdSetForJobClassMap.get(parentId);
                // The parent may be outside the batch or have no recorded children; in that case
                // there is nothing to remove.
                if (!CollectionUtils.isEmpty(newSubJobClass) && !jobClassIdsWithJob.contains(jobClassId)) {
                    newSubJobClass.remove(jobClassId);
                    subIdSetForJobClassMap.put(parentId, newSubJobClass);
                }
            }else{
                String errorMsg = ResManager.loadKDString("当前职位类下存在可用的职位子类，不可禁用。", "JobClassValidator_2",
                        "hrmp-hbjm-opplugin", new Object[0]);
                addFatalErrorMessage(jobclassExtendedData,errorMsg);
            }
        }

        
    }
}
