/*
 * Stand-in for the host platform's reference check: it finds the stored records of any entity
 * whose reference or multi-reference points at the given ids.
 */
package kd.bos.basedataref;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.orm.ORM;

public class BaseDataCheckRefrence {

    /** The stand-in keeps no drafts: every stored record counts as a reference. */
    public void setDraftValidReference(boolean draftValidReference) {
    }

    /** The referenced ids among the given ones, each with the first entity that references it. */
    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType entityType, Object[] ids) {
        Map<Object, BaseDataCheckRefrenceResult> result = new HashMap<>();
        for (Object id : ids) {
            List<String> refEntities = ORM.findReferences(entityType.getName(), ((Number) id).longValue());
            if (!refEntities.isEmpty()) {
                result.put(id, new BaseDataCheckRefrenceResult(new BaseDataRefenceKey(refEntities.get(0))));
            }
        }
        return result;
    }
}
