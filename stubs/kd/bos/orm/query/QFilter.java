/*
 * Stand-in for the host platform's query filter. It is evaluated for real against stored records:
 * "=", "!=" and "in", and-ed filters, paths through references and multi-references (a match of
 * any entry), and a number literal as property ("1 = 1"). Values compare after normalising:
 * booleans to "1"/"0", numbers by value, records by id, multilingual text in the query's language.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.lang.Lang;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            ands.add(filter);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public boolean test(DynamicObject record, Lang lang) {
        Object actual = property.matches("-?\\d+") ? Long.valueOf(property) : resolve(record, property);
        if (!compare(actual, lang)) {
            return false;
        }
        for (QFilter filter : ands) {
            if (!filter.test(record, lang)) {
                return false;
            }
        }
        return true;
    }

    private boolean compare(Object actual, Lang lang) {
        if (actual instanceof Collection) {
            for (Object one : (Collection<?>) actual) {
                if (compare(one, lang)) {
                    return true;
                }
            }
            return false;
        }
        String left = normalise(actual, lang);
        if (left == null) {
            return false;
        }
        switch (cp) {
            case "=":
                return left.equals(normalise(value, lang));
            case "!=":
                String right = normalise(value, lang);
                return right != null && !left.equals(right);
            case "in":
                for (Object one : values()) {
                    if (left.equals(normalise(one, lang))) {
                        return true;
                    }
                }
                return false;
            // Only "=", "!=" and "in" are evaluated in this stub; any other comparison throws
            // UnsupportedOperationException here, whereas the platform's own filters also accept
            // comparisons such as ordering and "like".
            default:
                throw new UnsupportedOperationException("compare " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    /** The value at the path; an empty reference reads as id 0, a multi-reference as every entry's value. */
    private static Object resolve(DynamicObject record, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object value = record.get(head);
        IDataEntityProperty prop = record.getDataEntityType().getProperties().get(head);
        boolean reference = prop != null && DynamicObject.class.equals(prop.getPropertyType());
        if (dot < 0) {
            return value == null && reference ? Long.valueOf(0L) : value;
        }
        String rest = path.substring(dot + 1);
        if (value instanceof DynamicObject) {
            return resolve((DynamicObject) value, rest);
        }
        if (value instanceof Collection) {
            List<Object> all = new ArrayList<>();
            for (Object entry : (Collection<?>) value) {
                all.add(resolve((DynamicObject) entry, rest));
            }
            return all;
        }
        return value == null && reference && "id".equals(rest) ? Long.valueOf(0L) : null;
    }

    private static String normalise(Object value, Lang lang) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) value).get(lang.toString());
        }
        return value == null ? null : value.toString();
    }
}
