/*
 * Splits a batch of data entities into groups whose listed columns hold equal values. buildKeys
 * walks the batch, buildKey turns one row's columns into a GroupKey, and formatValue normalises
 * each raw value first. Groups keep the order in which their first row appeared, and GroupKey's
 * equality rules decide which rows fall together.
 */
package kd.hrmp.hbjm.business.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.hrmp.hbjm.common.util.GroupKey;

/**
 * 按指定列的值对数据分组
 */
public final class GroupKeyBuilder {
    private final ExtendedDataEntity[] dataEntities;
    private final List<String> cols;

    private GroupKeyBuilder(ExtendedDataEntity[] dataEntities, List<String> cols) {
        this.dataEntities = dataEntities;
        this.cols = cols;
    }

    public static GroupKeyBuilder newInstance(ExtendedDataEntity[] dataEntities, List<String> cols) {
        return new GroupKeyBuilder(dataEntities, cols);
    }

    /**
     * 按数据顺序分组，同一组的数据保持原有顺序
     */
    public Map<GroupKey, List<ExtendedDataEntity>> buildKeys() {
        Map<GroupKey, List<ExtendedDataEntity>> groups = new LinkedHashMap<>();
        for (int index = 0; index < dataEntities.length; index++) {
            DynamicObject data = dataEntities[index].getDataEntity();
            // The property collection is read from each row's own entity type, so the column names
            // must exist on every row's type.
            GroupKey key = buildKey(index, data, cols, data.getDataEntityType().getProperties());
            groups.computeIfAbsent(key, groupKey -> new ArrayList<>()).add(dataEntities[index]);
        }
        return groups;
    }

    public static GroupKey buildKey(int index, DynamicObject row, List<String> cols, DataEntityPropertyCollection props) {
        Object[] values = new Object[cols.size()];
        for (int col = 0; col < values.length; col++) {
            // Only the single element of formatValue's array is kept. formatValue checks the
            // property for null before it uses it.
            values[col] = formatValue(props.get(cols.get(col)), row.get(cols.get(col)), row)[0];
        }
        return new GroupKey(values);
    }

    /**
     * 基础资料取其 id，空的基础资料为 0，多语言值保留为 OrmLocaleValue
     */
    public static Object[] formatValue(IDataEntityProperty prop, Object value, DynamicObject row) {
        // Example: a reference to a row with id 42 becomes 42, so two rows pointing at that row
        // get equal keys even when their reference objects differ.
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        } else if (value == null && prop != null && DynamicObject.class.equals(prop.getPropertyType())) {
            value = 0L;
        }
        return new Object[]{value};
    }
}
