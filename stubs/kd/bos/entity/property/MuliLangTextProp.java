/*
 * Stand-in for the host platform's multilingual text property; its values are OrmLocaleValue.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends FieldProp {
    public MuliLangTextProp(String name) {
        super(name, "mlang", null);
    }

    @Override
    public Class<?> getPropertyType() {
        return OrmLocaleValue.class;
    }
}
