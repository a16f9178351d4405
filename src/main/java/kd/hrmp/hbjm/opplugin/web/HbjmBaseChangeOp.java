/*
 * Batch-change plugin for base data that adds a data validator to every run except the ones
 * skipped by the import-type checks below.
 */
package kd.hrmp.hbjm.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hbjm.common.util.ImportCommonUtil;
import kd.hrmp.hbjm.opplugin.web.validator.JobBaseValidator;

/**
 * @desc 基础数据异动批量变更
 */
public final class HbjmBaseChangeOp extends HRDataBaseOp {

    public void onAddValidators(AddValidatorsEventArgs evt) {
        // "new".equals(...) is null-safe, so a missing import type still adds the validator. Only
        // initial imports and "new" imports skip it.
        if (!ImportCommonUtil.isInitImportOpType(operateOption) && !"new".equals(ImportCommonUtil.getImportType(getOption()))) {
            evt.addValidator(new JobBaseValidator());
        }
    }
}
