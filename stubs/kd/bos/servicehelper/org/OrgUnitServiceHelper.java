/*
 * Stand-in for the host platform's organisation service: the stand-in's organisation tree has its
 * root at id 1.
 */
package kd.bos.servicehelper.org;

public final class OrgUnitServiceHelper {
    private OrgUnitServiceHelper() {
    }

    public static long getRootOrgId() {
        return 1L;
    }
}
