/*
 * Reads the job-name uniqueness switch of the hbjm application as set on the root organisation.
 */
package kd.hrmp.hbjm.business.utils;

import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 职位体系管理的系统参数
 */
public final class HbjmSystemParamHelper {
    private static final String APP_NUMBER = "hbjm";
    /**
     * 职位名称唯一性校验
     */
    private static final String JOB_NAME_VALIDE = "jobnamevalide";

    private HbjmSystemParamHelper() {
    }

    /**
     * 根组织的职位名称唯一性校验参数
     */
    public static boolean getJobNameValideParameterByRootId() {
        Object value = SystemParamServiceHelper.getAppParameter(APP_NUMBER, OrgUnitServiceHelper.getRootOrgId(), JOB_NAME_VALIDE);
        // A missing parameter counts as false, and so does any text other than true in any letter
        // case.
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
