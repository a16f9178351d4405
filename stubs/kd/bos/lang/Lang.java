/*
 * Stand-in for the host platform's languages. The setting hbjm.langs (a system property, default
 * zh_CN) lists the enabled languages; the first is the current one.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW;

    public static final String SETTING = "hbjm.langs";

    public static Lang from(String number) {
        return valueOf(number.trim());
    }

    public static Lang get() {
        return from(System.getProperty(SETTING, "zh_CN").split(",")[0]);
    }
}
