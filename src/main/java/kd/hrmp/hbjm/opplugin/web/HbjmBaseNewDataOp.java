/*
 * Base-data plugin that hooks validator registration and checks whether the run is neither an
 * initial import nor an "override" import.
 */
package kd.hrmp.hbjm.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hbjm.common.util.ImportCommonUtil;

/**
 * @desc 用于承载基础数据新增数据校验
 */
public final class HbjmBaseNewDataOp extends HRDataBaseOp {

    public void onAddValidators(AddValidatorsEventArgs evt) {
        if (!ImportCommonUtil.isInitImportOpType(operateOption) && !"override".equals(ImportCommonUtil.getImportType(getOption()))) {
        }
    }
}
