package kd.hrmp.hbjm.opplugin.web;

import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 方案删除逻辑
 */
public final class JobScmDeleteOp extends HRDataBaseOp {

}
