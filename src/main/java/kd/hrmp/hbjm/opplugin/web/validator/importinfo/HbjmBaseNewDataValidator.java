/*
 * Base validator for imported job master data: validate() skips empty batches, then doValidate()
 * runs the base check, the extension hook and the init hook in that fixed order. The base check
 * hands the batch and the "createorg" field to the shared validator service, and its callback
 * attaches a non-fatal error to each entity the service reports. preparePropertys extends the
 * parent's field list so the checks can read the enable flags of scheme, sequence, family and
 * class, plus name, number and boid.
 */
package kd.hrmp.hbjm.opplugin.web.validator.importinfo;

import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbjm.business.domain.service.IBaseValidatorService;
import kd.hrmp.hbjm.business.domain.service.impl.JobAbstractBaseValidatorService;

public class HbjmBaseNewDataValidator  extends AbstractHRBizRuleBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(HbjmBaseNewDataValidator.class);
    /**
     * Service instance taken once per validator; doBaseValidate relies on it.
     */
    private IBaseValidatorService valide = JobAbstractBaseValidatorService.getInstance();

    public HbjmBaseNewDataValidator() {
    }

    @Override
    public Set<String> preparePropertys() {
        // Adds to the parent's set rather than replacing it, so the parent's own fields stay
        // loaded.
        Set<String> keys = super.preparePropertys();
        keys.add("jobscm.enable");
        keys.add("jobseq.enable");
        keys.add("jobfamily.enable");
        keys.add("jobclass.enable");
        keys.add("name");
        keys.add("number");
        keys.add("boid");
        return keys;
    }
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A null or empty batch returns before any hook runs, so subclasses can assume at least
        // one entity.
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        doValidate();
    }
    /**
     * 执行逻辑校验
     * 如果父类校验方法实现特殊，可以选择重写本方法
     */
    protected void doValidate() {
        doBaseValidate();
        doExtendValidate();
        doInitValidate();
    }
    /**
     * 执行初始化校验
     * 如果父类校验方法实现特殊，可以选择重写本方法
     */
    protected void doInitValidate(){
    }
    /**
     * 主数据禁用的级联校验
     */
    protected void doBaseValidate(){
        LOGGER.info("HbjmBaseNewDataValidator doBaseValidate start");
        // Errors here are added with addErrorMessage, unlike the fatal messages subclasses add for
        // hierarchy errors.
        valide.enableValide(this.dataEntities, "createorg", data -> {
            String errorMsg = ResManager.loadKDString("创建组织不可用，请检查修改。", "HbjmBaseNewDataValidator_0", "hrmp-hbjm-opplugin", new Object[0]);
            this.addErrorMessage(data, errorMsg);
        });
        LOGGER.info("HbjmBaseNewDataValidator doBaseValidate end");
    }

    /**
     * 执行拓展校验方法
     * 对于除了基础主数据禁用校验外的其他校验，应该新建对应拓展校验方法并覆盖本方法
     */
    protected void doExtendValidate(){
    }
}
