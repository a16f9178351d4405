/*
 * Disable operation for sequence records that registers JobSeqValidator to check the records being
 * disabled.
 */
package kd.hrmp.hbjm.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hrmp.hbjm.opplugin.web.validator.JobSeqValidator;

/**
 * 序列维护档停用
 */
public final class JobSeqDisableOp extends HBJMDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new JobSeqValidator());
    }
}
