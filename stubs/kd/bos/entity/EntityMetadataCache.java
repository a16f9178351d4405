/*
 * Stand-in for the host platform's metadata cache: it builds the entity types, and reads the
 * operation bindings, from the project's metadata file hbjm-metadata.properties.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MuliLangTextProp;

public final class EntityMetadataCache {
    private static final Properties METADATA = read();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, EntityMetadataCache::build);
    }

    /** Every entity the metadata file describes. */
    public static List<String> getEntityNames() {
        List<String> names = new ArrayList<>();
        for (String key : METADATA.stringPropertyNames()) {
            if (key.endsWith(".fields")) {
                names.add(key.substring(0, key.length() - ".fields".length()));
            }
        }
        return names;
    }

    /** The plug-in and validator classes bound to the entity and operation key. */
    public static List<String> getBindings(String entityName, String opKey) {
        String classes = METADATA.getProperty(entityName + ".op." + opKey, "").trim();
        return classes.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(classes.split("\\s*,\\s*"));
    }

    private static MainEntityType build(String name) {
        String fields = METADATA.getProperty(name + ".fields");
        if (fields == null) {
            throw new IllegalArgumentException("no entity " + name + " in the metadata");
        }
        List<IDataEntityProperty> props = new ArrayList<>();
        props.add(new FieldProp("id", "long", null));
        // each field is name[:kind[:referenced entity]]
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split(":");
            String kind = parts.length > 1 ? parts[1] : "text";
            props.add("mlang".equals(kind) ? new MuliLangTextProp(parts[0])
                    : new FieldProp(parts[0], kind, parts.length > 2 ? parts[2] : null));
        }
        return new BasedataEntityType(name, METADATA.getProperty(name + ".name"), props);
    }

    private static Properties read() {
        Properties properties = new Properties();
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/hbjm-metadata.properties")) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
