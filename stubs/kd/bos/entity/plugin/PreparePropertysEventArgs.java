/*
 * Stand-in for the host platform's event in which plug-ins name the fields to load. The stand-in
 * hands plug-ins whole records, so the keys are only collected.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
