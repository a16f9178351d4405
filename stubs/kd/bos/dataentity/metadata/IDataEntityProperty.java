/*
 * Stand-in for the host platform's property metadata.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    boolean isDbIgnore();

    /** The class of the value: DynamicObject for a reference, DynamicObjectCollection for a multi-reference. */
    Class<?> getPropertyType();
}
