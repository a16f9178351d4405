/*
 * Maps an entity number to the entity references that its deletes ignore. existMeta finds the
 * entry and getIgnoreValue gives that list.
 */
package kd.hrmp.hbjm.common.model;

/**
 * 删除时忽略引用的元数据：实体编码及其删除时忽略的引用实体（逗号分隔）
 */
public enum DeleteIgnoreEnum {
    /**
     * 职等：忽略职等之间的集团职等引用
     */
    JOB_GRADE("hbjm_jobgradehr", "hbjm_jobgradehr"),
    /**
     * 职级：忽略职级之间的集团职级引用
     */
    JOB_LEVEL("hbjm_joblevelhr", "hbjm_joblevelhr");

    private final String entityNumber;
    private final String ignoreValue;

    DeleteIgnoreEnum(String entityNumber, String ignoreValue) {
        this.entityNumber = entityNumber;
        this.ignoreValue = ignoreValue;
    }

    /**
     * Compares entity numbers exactly and returns null when no entry matches, so callers must
     * check for null before calling getIgnoreValue.
     */
    public static DeleteIgnoreEnum existMeta(String entityNumber) {
        for (DeleteIgnoreEnum meta : values()) {
            if (meta.entityNumber.equals(entityNumber)) {
                return meta;
            }
        }
        return null;
    }

    public String getIgnoreValue() {
        return ignoreValue;
    }
}
