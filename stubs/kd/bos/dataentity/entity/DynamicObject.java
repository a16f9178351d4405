/*
 * Stand-in for the host platform's record: it holds values by property name, follows dotted paths
 * through references, and converts leniently in its typed getters.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.orm.ORM;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The values this record carries, by name; the store merges only these. */
    public Map<String, Object> values() {
        return values;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        IDataEntityProperty prop = type.getProperties().get(name);
        if (prop != null && DynamicObjectCollection.class.equals(prop.getPropertyType())) {
            DynamicObjectCollection entries = new DynamicObjectCollection(((FieldProp) prop).getEntryType());
            values.put(name, entries);
            return entries;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    public void set(String name, Object value) {
        IDataEntityProperty prop = type.getProperties().get(name);
        if (prop == null && name.endsWith("_id")) {
            // "x_id" beside a reference x: the reference takes the record with that id
            String refName = name.substring(0, name.length() - 3);
            IDataEntityProperty ref = type.getProperties().get(refName);
            if (ref != null && DynamicObject.class.equals(ref.getPropertyType())) {
                long pk = toLong(value);
                set(refName, pk == 0 ? null : ORM.loadById(((FieldProp) ref).getRefEntity(), pk));
                return;
            }
        }
        if (prop == null) {
            throw new IllegalArgumentException("no property " + name + " on " + type.getName());
        }
        if (prop instanceof MuliLangTextProp && value instanceof String) {
            OrmLocaleValue text = new OrmLocaleValue();
            text.setLocaleValue((String) value);
            value = text;
        } else if (Boolean.class.equals(prop.getPropertyType()) && value != null) {
            value = toBoolean(value);
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }
}
