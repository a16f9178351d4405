/*
 * Runs read-only queries for jobs and job families, keyed by the ids of their class or sequence.
 * Each query pairs an in filter with the enabled, current-version filter that JobClassRepository
 * also reuses.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位数据查询
 */
public final class JobRepository {
    private static final JobRepository INSTANCE = new JobRepository();

    private JobRepository() {
    }

    public static JobRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 职位类下可用的当前版本职位
     */
    public DynamicObject[] queryByJobClassIds(Collection<Long> jobClassIds) {
        return new HRBaseServiceHelper("hbjm_jobhr").query("id,jobclass",
                new QFilter[]{new QFilter("jobclass", "in", jobClassIds), enabledCurrentFilter()});
    }

    /**
     * 职位序列下可用的当前版本职位族
     */
    public DynamicObject[] queryByJobSeqIds(Collection<Long> jobSeqIds) {
        // Selects jobseq.number besides the id, so each returned family already carries its
        // sequence's number.
        return new HRBaseServiceHelper("hbjm_jobfamilyhr").query("id,jobseq,jobseq.number",
                new QFilter[]{new QFilter("jobseq", "in", jobSeqIds), enabledCurrentFilter()});
    }

    /**
     * 可用且为当前版本
     */
    static QFilter enabledCurrentFilter() {
        // Both flags are compared with the string 1. The method is package-private so that other
        // repositories in this package can share the same rule.
        return new QFilter("enable", "=", "1").and("iscurrentversion", "=", "1");
    }
}
