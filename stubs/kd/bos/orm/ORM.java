/*
 * Stand-in for the host platform's ORM and its database: an in-memory table per entity. Saving
 * assigns ids (and boid = id when 0) and merges only the fields a record carries; loading rebuilds
 * fresh records with references resolved to the referenced records, a few levels deep; plain
 * queries give rows keyed by the selected names. The operation runner snapshots and restores the
 * tables to undo an operation's writes.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

public class ORM {
    /** How many levels of references a loaded record resolves. */
    private static final int DEPTH = 3;
    private static Map<String, Map<Long, Map<String, Object>>> tables = new HashMap<>();
    /**
     * The stub numbers new ids from 1 in each run, whereas the platform assigns generated long
     * ids.
     */
    private static long nextId = 1L;

    private final Hint hint = new Hint();

    public static ORM create() {
        return new ORM();
    }

    public Hint hint() {
        return hint;
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : query(entityName, selectFields, filters, hint.lang)) {
            rows.add(row);
        }
        return rows;
    }

    public static class Hint {
        private Lang lang = Lang.get();

        public void setLang(Lang lang) {
            this.lang = lang;
        }
    }

    /** Plain rows: each selected name with its value; a reference selected alone gives its id. */
    public static synchronized DynamicObject[] query(String entityName, String selectFields, QFilter[] filters, Lang lang) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject record : find(entityName, filters, lang)) {
            DynamicObject row = new DynamicObject(type);
            for (String name : selectFields.split(",")) {
                name = name.trim();
                IDataEntityProperty prop = type.getProperties().get(name);
                boolean reference = prop != null && DynamicObject.class.equals(prop.getPropertyType());
                row.values().put(name, reference ? Long.valueOf(record.getLong(name)) : record.get(name));
            }
            rows.add(row);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** Records carrying the id and the selected fields (every field when selectFields is null). */
    public static synchronized DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> records = find(entityName, filters, Lang.get());
        if (selectFields != null) {
            List<String> keep = new ArrayList<>();
            keep.add("id");
            for (String name : selectFields.split(",")) {
                keep.add(name.trim().split("\\.")[0]);
            }
            for (DynamicObject record : records) {
                record.values().keySet().retainAll(keep);
            }
        }
        return records.toArray(new DynamicObject[0]);
    }

    public static synchronized DynamicObject loadById(String entityName, long id) {
        return reference(entityName, id, DEPTH);
    }

    public static synchronized void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            MainEntityType type = record.getDataEntityType();
            Map<Long, Map<String, Object>> table = table(type.getName());
            long id = record.getLong("id");
            if (id == 0L) {
                id = nextId++;
                record.set("id", id);
            }
            // rows are replaced, never changed in place, so a snapshot stays as it was
            Map<String, Object> row = new HashMap<>(table.getOrDefault(id, new HashMap<>()));
            if (type.getProperties().containsKey("boid") && record.getLong("boid") == 0L) {
                Object stored = row.get("boid");
                record.set("boid", stored instanceof Number && ((Number) stored).longValue() != 0L ? stored : id);
            }
            for (Map.Entry<String, Object> value : record.values().entrySet()) {
                if (type.getProperties().containsKey(value.getKey())) {
                    row.put(value.getKey(), toStored(value.getValue()));
                }
            }
            table.put(id, row);
        }
    }

    public static synchronized void delete(String entityName, Collection<Long> ids) {
        table(entityName).keySet().removeAll(ids);
    }

    /** The entities whose stored records reference the record with this id, each named once. */
    public static synchronized List<String> findReferences(String entityName, long id) {
        List<String> refEntities = new ArrayList<>();
        for (String other : EntityMetadataCache.getEntityNames()) {
            for (IDataEntityProperty prop : EntityMetadataCache.getDataEntityType(other).getProperties()) {
                if (!(prop instanceof FieldProp) || !entityName.equals(((FieldProp) prop).getRefEntity())) {
                    continue;
                }
                for (Map.Entry<Long, Map<String, Object>> row : table(other).entrySet()) {
                    Object value = row.getValue().get(prop.getName());
                    boolean self = other.equals(entityName) && row.getKey() == id;
                    boolean points = Long.valueOf(id).equals(value) || value instanceof List && ((List<?>) value).contains(id);
                    if (points && !self && !refEntities.contains(other)) {
                        refEntities.add(other);
                    }
                }
            }
        }
        return refEntities;
    }

    public static synchronized Object snapshot() {
        Map<String, Map<Long, Map<String, Object>>> copy = new HashMap<>();
        tables.forEach((name, table) -> copy.put(name, new LinkedHashMap<>(table)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, Map<Long, Map<String, Object>>>) snapshot;
    }

    /** Empties every table. */
    public static synchronized void clear() {
        tables = new HashMap<>();
    }

    private static Map<Long, Map<String, Object>> table(String entityName) {
        return tables.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private static List<DynamicObject> find(String entityName, QFilter[] filters, Lang lang) {
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> row : table(entityName).values()) {
            DynamicObject record = toRecord(entityName, row, DEPTH);
            boolean matches = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                matches &= filter == null || filter.test(record, lang);
            }
            if (matches) {
                found.add(record);
            }
        }
        return found;
    }

    private static DynamicObject toRecord(String entityName, Map<String, Object> row, int depth) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, Object> stored : row.entrySet()) {
            IDataEntityProperty prop = type.getProperties().get(stored.getKey());
            String refEntity = prop instanceof FieldProp ? ((FieldProp) prop).getRefEntity() : null;
            Object value = stored.getValue();
            if (refEntity != null && value instanceof List) {
                DynamicObjectCollection entries = record.getDynamicObjectCollection(stored.getKey());
                for (Object id : (List<?>) value) {
                    entries.addNew().set("fbasedataid", reference(refEntity, (Long) id, depth));
                }
                continue;
            }
            if (refEntity != null && value != null) {
                value = reference(refEntity, (Long) value, depth);
            } else if (value instanceof OrmLocaleValue) {
                value = copy((OrmLocaleValue) value);
            }
            record.values().put(stored.getKey(), value);
        }
        return record;
    }

    /** The referenced record; past the last level it carries only its id. */
    private static DynamicObject reference(String entityName, long id, int depth) {
        Map<String, Object> row = table(entityName).get(id);
        if (row == null) {
            return null;
        }
        if (depth == 0) {
            DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
            record.values().put("id", id);
            return record;
        }
        return toRecord(entityName, row, depth - 1);
    }

    private static Object toStored(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<Long> ids = new ArrayList<>();
            for (DynamicObject entry : (DynamicObjectCollection) value) {
                if (entry.getDynamicObject("fbasedataid") != null) {
                    ids.add(entry.getLong("fbasedataid"));
                }
            }
            return ids;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof OrmLocaleValue ? copy((OrmLocaleValue) value) : value;
    }

    private static OrmLocaleValue copy(OrmLocaleValue value) {
        OrmLocaleValue copy = new OrmLocaleValue();
        copy.putAll(value);
        return copy;
    }
}
