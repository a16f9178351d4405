/*
 * Stand-in for the host platform's system parameter service. A parameter of an application comes
 * from the setting <application>.param.<key> (a system property), e.g. hbjm.param.jobnamevalide.
 */
package kd.bos.servicehelper.parameter;

public final class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    public static Object getAppParameter(String appNumber, long orgId, String key) {
        return System.getProperty(appNumber + ".param." + key);
    }
}
