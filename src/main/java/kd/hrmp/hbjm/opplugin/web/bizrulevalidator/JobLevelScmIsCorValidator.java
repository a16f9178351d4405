/*
 * Supplies the error text for AbstractCorScmValidator by adding a fatal error that names the
 * enabled scheme that was already found.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;

/**
 * 职级方案只能存在一个启用的集团职级方案数据
 */
public class JobLevelScmIsCorValidator extends AbstractCorScmValidator {

	protected void buildErrorMessage(ExtendedDataEntity dataEntity, DynamicObject corScm, String importScmName) {

		// When no scheme object is passed, the name that came with the import is shown instead.
		String name = corScm == null ? importScmName : corScm.getString("name");
        String msg = ResManager.loadKDString("已经存在启用状态的集团职级方案“{0}”，请先禁用已启用的集团职级方案。",
                "JobLevelScmIsCorValidator_0", "hrmp-hbjm-opplugin", name);
        this.addFatalErrorMessage(dataEntity, msg);

	}

}
