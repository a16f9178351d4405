/*
 * Base-data plugin that adds HbjmBaseNewDataValidator when the run is neither an initial import
 * nor an "override" import.
 */
package kd.hrmp.hbjm.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hbjm.common.util.ImportCommonUtil;
import kd.hrmp.hbjm.opplugin.web.validator.importinfo.HbjmBaseNewDataValidator;

/**
 * @desc 用于承载基础数据新增数据校验
 */
public final class HbjmBaseNewDataOp extends HRDataBaseOp {

    public void onAddValidators(AddValidatorsEventArgs evt) {
        if (!ImportCommonUtil.isInitImportOpType(operateOption) && !"override".equals(ImportCommonUtil.getImportType(getOption()))) {
            evt.addValidator(new HbjmBaseNewDataValidator());
        }
    }
}
