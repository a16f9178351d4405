/*
 * Runs read-only queries on the job class entity through one shared instance. Both methods filter
 * by a collection of upper-level ids, combine it with the enabled, current-version filter from
 * JobRepository, and return only the id and the matched link field.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位类数据查询
 */
public final class JobClassRepository {
    /**
     * Built eagerly; the class has no fields, so callers share no mutable state through it.
     */
    private static final JobClassRepository INSTANCE = new JobClassRepository();

    private JobClassRepository() {
    }

    public static JobClassRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 上级为这些职位类的可用当前版本职位类
     */
    public DynamicObject[] querySubJobClassByIds(Collection<Long> jobClassIds) {
        // The in filter and the enabled-current filter are passed together, so a row must pass
        // both.
        return new HRBaseServiceHelper("hbjm_jobclasshr").query("id,parent",
                new QFilter[]{new QFilter("parent", "in", jobClassIds), JobRepository.enabledCurrentFilter()});
    }

    /**
     * 职位族下可用的当前版本职位类
     */
    public DynamicObject[] queryJobFamilyByIds(Collection<Long> jobFamilyIds) {
        return new HRBaseServiceHelper("hbjm_jobclasshr").query("id,jobfamily",
                new QFilter[]{new QFilter("jobfamily", "in", jobFamilyIds), JobRepository.enabledCurrentFilter()});
    }
}
