/*
 * Stand-in for the host platform's multilingual value: a text per language number.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class OrmLocaleValue extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    /** The text in the current language. */
    public String getLocaleValue() {
        return get(Lang.get().toString());
    }

    public void setLocaleValue(String text) {
        put(Lang.get().toString(), text);
    }
}
