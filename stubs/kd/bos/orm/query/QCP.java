/*
 * Stand-in for the host platform's filter comparison names.
 */
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";

    private QCP() {
    }
}
