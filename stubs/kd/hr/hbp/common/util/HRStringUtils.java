/*
 * Stand-in for the host platform's HR string helper; it hands on to commons-lang3.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return StringUtils.isNotEmpty(value);
    }

    public static boolean equals(String left, String right) {
        return StringUtils.equals(left, right);
    }

    public static boolean equalsIgnoreCase(String left, String right) {
        return StringUtils.equalsIgnoreCase(left, right);
    }
}
