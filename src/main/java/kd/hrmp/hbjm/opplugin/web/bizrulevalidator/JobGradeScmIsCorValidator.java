/*
 * Reports a fatal error when a corporate job grade scheme is already enabled, and names that
 * existing scheme.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;

public class JobGradeScmIsCorValidator extends AbstractCorScmValidator {
	
	@Override
	protected void buildErrorMessage(ExtendedDataEntity dataEntity, DynamicObject corScm, String importScmName) {
		// Uses the imported scheme name when no existing scheme object is passed in.
		String name = corScm==null?importScmName:corScm.getString("name");
		String msg = ResManager.loadKDString("已经存在启用状态的集团职等方案“{0}”，请先禁用已启用的集团职等方案", "JobGradeScmIsCorValidator_0", "hrmp-hbjm-opplugin", new Object[] { name});
		addFatalErrorMessage(dataEntity, msg);
	}
}
