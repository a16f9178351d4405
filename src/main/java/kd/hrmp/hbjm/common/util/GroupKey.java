/*
 * Defines the key used to group rows by several column values in hash maps. equals decides matches
 * column by column, and hashCode leaves locale values out so that keys equal by those rules still
 * hash alike.
 */
package kd.hrmp.hbjm.common.util;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.OrmLocaleValue;

import org.apache.commons.lang3.StringUtils;

/**
 * 分组键：各列的值依次相同即为同一组；多语言值在任一语言下文本相同即视为相同
 */
public final class GroupKey {
    private final Object[] values;

    public GroupKey(Object[] values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object other) {
        // Keys with different column counts never match.
        if (!(other instanceof GroupKey) || ((GroupKey) other).values.length != values.length) {
            return false;
        }
        for (int index = 0; index < values.length; index++) {
            if (!valueEquals(values[index], ((GroupKey) other).values[index])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 多语言值不参与哈希，由 equals 比较
        return Arrays.hashCode(Arrays.stream(values).map(value -> value instanceof OrmLocaleValue ? null : value).toArray());
    }

    private static boolean valueEquals(Object value, Object other) {
        // Example: {zh_CN: 职等} and {zh_CN: 职等, en_US: Grade} match through zh_CN. Empty texts
        // never count, so two values holding only empty texts are unequal.
        if (value instanceof OrmLocaleValue && other instanceof OrmLocaleValue) {
            for (Map.Entry<String, String> text : ((OrmLocaleValue) value).entrySet()) {
                if (StringUtils.isNotEmpty(text.getValue()) && text.getValue().equals(((OrmLocaleValue) other).get(text.getKey()))) {
                    return true;
                }
            }
            return false;
        }
        // A locale value compared with a value of another type falls through to Objects.equals.
        return Objects.equals(value, other);
    }
}
