/*
 * Holds no state for one cascade-check pass: callers get a fresh instance from createInstance and
 * call close afterwards, and close does nothing.
 */
package kd.hrmp.hbjm.business.application.cascadedata;

/**
 * 职位级联校验的应用上下文：createInstance 开始一次校验，close 结束；本模块的级联校验不持有资源
 */
public final class JobCascadeDataValideApplicatioin {
    private JobCascadeDataValideApplicatioin() {
    }

    public static JobCascadeDataValideApplicatioin createInstance() {
        return new JobCascadeDataValideApplicatioin();
    }

    public void close() {
    }
}
