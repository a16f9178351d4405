/*
 * Disable operation for schemes that registers JobScmValidator to check the records being
 * disabled.
 */
package kd.hrmp.hbjm.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hrmp.hbjm.opplugin.web.validator.JobScmValidator;

/**
 * 方案停用
 */
public final class JobScmDisableOp extends HBJMDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new JobScmValidator());
    }
}
