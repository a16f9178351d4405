/*
 * Base for grade and level reference validators. validate stops on null or empty input, then
 * passes the first record's entity name to the subclass's validateJobGradeLevelRef. isRefrenced
 * lets subclasses ask BaseDataCheckRefrence, with drafts counted, which data refers to a given id.
 */
package kd.hrmp.hbjm.opplugin.web.bizrulevalidator;

import java.util.Map;
import java.util.Objects;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 职等/级数引用校验抽象助类
 */

public abstract class AbstractJobGradeLevelRefValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        String entityNumber = dataEntities[0].getDataEntity().getDataEntityType().getName();
        validateJobGradeLevelRef(entityNumber);
    }

    public abstract void validateJobGradeLevelRef(String entityNumber);

    public Map<Object,BaseDataCheckRefrenceResult> isRefrenced(String entityId,Long id) {
        // An id of 0 returns null rather than an empty map, so callers must check for null.
        if(id==0) {
           return null;
        }
        BaseDataCheckRefrence checker = new  BaseDataCheckRefrence();
        checker.setDraftValidReference(true);
        Object[] ids = new Object[] {id};
        // The entity must be a basedata type, since its metadata is cast to BasedataEntityType.
        MainEntityType baseEntityType = EntityMetadataCache.getDataEntityType(entityId);
        return checker.checkRef((BasedataEntityType) baseEntityType, ids);
    }

}
