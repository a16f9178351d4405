/*
 * Stand-in for the host platform's field property. Kinds: text, long, int, bool, ref (one record
 * of another entity) and multiref (entries holding the record under "fbasedataid").
 */
package kd.bos.entity.property;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private final String refEntity;
    private MainEntityType entryType;

    public FieldProp(String name, String kind, String refEntity) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDbIgnore() {
        return false;
    }

    @Override
    public Class<?> getPropertyType() {
        switch (kind) {
            case "ref":
                return DynamicObject.class;
            case "multiref":
                return DynamicObjectCollection.class;
            case "long":
                return Long.class;
            case "int":
                return Integer.class;
            case "bool":
                return Boolean.class;
            default:
                return String.class;
        }
    }

    /** The entity a reference or multi-reference points at, else null. */
    public String getRefEntity() {
        return refEntity;
    }

    /** The type of a multi-reference's entries. */
    public MainEntityType getEntryType() {
        if (entryType == null) {
            entryType = new MainEntityType(name + "_entry", null,
                    Collections.<IDataEntityProperty>singletonList(new FieldProp("fbasedataid", "ref", refEntity)));
        }
        return entryType;
    }
}
