/*
 * Stand-in for the host platform's HR business-rule validator base.
 */
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {
}
