/*
 * Stand-in for the host platform's base-data entity type; every entity here is one.
 */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name, String displayName, List<IDataEntityProperty> properties) {
        super(name, displayName, properties);
    }
}
