/*
 * Shared job-system helpers that query or save through HRBaseServiceHelper and keep no state
 * between calls. One pushes a class's sequence and family onto its current-version jobs, matching
 * them by boid. Another walks the class tree downward breadth-first by boid. The rest build a
 * default operation option and join an operation's error messages into one string.
 */
package kd.hrmp.hbjm.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位体系管理公共方法
 */
public final class HBJMCommonBusUtils {
    private HBJMCommonBusUtils() {
    }

    /**
     * 将职位类的职位序列、职位族同步到职位类下的当前版本职位
     */
    public static void syncJobAndJobClass(DynamicObject[] jobClasses) {
        if (jobClasses == null || jobClasses.length == 0) {
            return;
        }
        Map<Long, DynamicObject> jobClassMap = Arrays.stream(jobClasses)
                .collect(Collectors.toMap(jobClass -> jobClass.getLong("boid"), jobClass -> jobClass, (first, second) -> second));
        HRBaseServiceHelper jobHelper = new HRBaseServiceHelper("hbjm_jobhr");
        // Only current-version jobs are loaded, changed in memory and then saved back in one call.
        DynamicObject[] jobs = jobHelper.load("jobseq,jobfamily,jobclass", new QFilter[]{
                new QFilter("jobclass.boid", "in", jobClassMap.keySet()), new QFilter("iscurrentversion", "=", "1")});
        for (DynamicObject job : jobs) {
            // The in filter on jobclass.boid means each loaded job's class boid is a key of the
            // map.
            DynamicObject jobClass = jobClassMap.get(job.getLong("jobclass.boid"));
            job.set("jobseq", jobClass.get("jobseq"));
            job.set("jobfamily", jobClass.get("jobfamily"));
        }
        jobHelper.save(jobs);
    }

    /**
     * 模块内部调用保存操作的参数
     */
    public static OperateOption buildOption() {
        return OperateOption.create();
    }

    public static String showErrorMessage(OperationResult result) {
        // Joins every error message with a full-width semicolon; a result with no errors yields an
        // empty string.
        return result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("；"));
    }

    /**
     * 职位类的所有当前版本下级职位类的 boid
     */
    public static List<Long> getSubJobClassBoIdList(List<Long> jobClassBoIds) {
        HRBaseServiceHelper jobClassHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        List<Long> subBoIds = new ArrayList<>();
        // Breadth-first: each round queries the current-version children of the boids the previous
        // round added, and the loop ends when a round adds none.
        Set<Long> parentBoIds = new HashSet<>(jobClassBoIds);
        while (!parentBoIds.isEmpty()) {
            DynamicObject[] subJobClasses = jobClassHelper.query("boid", new QFilter[]{
                    new QFilter("parent.boid", "in", parentBoIds), new QFilter("iscurrentversion", "=", "1")});
            parentBoIds = new HashSet<>();
            for (DynamicObject subJobClass : subJobClasses) {
                long boid = subJobClass.getLong("boid");
                // Skipping boids already collected or given as input keeps the inputs out of the
                // result and stops a cyclic parent chain from looping. Example: input 1 with links
                // 1 to 2, 2 to 3 and 3 to 1 yields 2 and 3.
                if (!subBoIds.contains(boid) && !jobClassBoIds.contains(boid)) {
                    subBoIds.add(boid);
                    parentBoIds.add(boid);
                }
            }
        }
        return subBoIds;
    }
}
