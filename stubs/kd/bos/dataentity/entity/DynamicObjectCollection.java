/*
 * Stand-in for the host platform's entry collection: the entries of a multi-reference, each holding
 * the referenced record under "fbasedataid".
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private final MainEntityType entryType;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(MainEntityType entryType) {
        this.entryType = entryType;
    }

    public DynamicObject addNew() {
        DynamicObject entry = new DynamicObject(entryType);
        add(entry);
        return entry;
    }
}
