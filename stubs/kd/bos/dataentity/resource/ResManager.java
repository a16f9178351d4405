/*
 * Stand-in for the host platform's resource manager: it returns the given text, formatted with
 * MessageFormat when arguments are given.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
