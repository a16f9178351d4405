package kd.hrmp.hbjm.opplugin.web;

import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @desc 职位体系管理操作插件基类
 */
public abstract class HBJMDataBaseOp extends HRDataBaseOp {
}
