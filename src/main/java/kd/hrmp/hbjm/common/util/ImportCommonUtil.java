/*
 * Reads import settings from an operation option's variables: the import type text and the flag
 * for an initial import.
 */
package kd.hrmp.hbjm.common.util;

import kd.bos.dataentity.OperateOption;

/**
 * 导入相关的操作参数
 */
public final class ImportCommonUtil {
    /**
     * 导入类型，如 new（新增）、override（覆盖）
     */
    public static final String IMPORT_TYPE = "importtype";
    /**
     * 初始化数据导入标识，值为 true 时为初始化导入
     */
    public static final String INIT_IMPORT = "initimport";

    private ImportCommonUtil() {
    }

    public static String getImportType(OperateOption option) {
        return option.getVariables().get(IMPORT_TYPE);
    }

    public static boolean isInitImportOpType(OperateOption option) {
        // An absent variable gives false, since equalsIgnoreCase with null is false; TRUE and True
        // both count as set.
        return "true".equalsIgnoreCase(option.getVariables().get(INIT_IMPORT));
    }
}
