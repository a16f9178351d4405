/*
 * Stand-in for the host platform's entity type: a name, a display name and the properties.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class MainEntityType {
    private final String name;
    private final String displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public MainEntityType(String name, String displayName, List<IDataEntityProperty> properties) {
        this.name = name;
        this.displayName = displayName;
        this.properties.addAll(properties);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty prop : properties) {
            fields.put(prop.getName(), prop);
        }
        return fields;
    }
}
