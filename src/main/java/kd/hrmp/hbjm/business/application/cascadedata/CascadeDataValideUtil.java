/*
 * Holds one static check that a lower record's reference field points at a given upper record, and
 * it passes whenever either side is absent.
 */
package kd.hrmp.hbjm.business.application.cascadedata;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 上下级数据的级联关系校验
 */
public final class CascadeDataValideUtil {
    private CascadeDataValideUtil() {
    }

    /**
     * 上下级都有值时，下级的 field 须为该上级
     */
    public static boolean valideCascadeDynamicObject(DynamicObject upper, DynamicObject lower, String field) {
        // A null on either side returns true before any field is read, so getLong is only ever
        // called on two present records.
        return upper == null || lower == null || lower.getLong(field + ".id") == upper.getLong("id");
    }
}
