/*
 * Stand-in for the host platform's log: it writes to standard error.
 */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO  " + name + " - " + message);
    }

    /**
     * A trailing Throwable argument is only printed as text here, with no stack trace, unlike the
     * platform's log, which records an exception passed last.
     */
    public void error(String format, Object... args) {
        String message = format;
        for (Object arg : args) {
            message = message.replaceFirst("\\{\\}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("ERROR " + name + " - " + message);
    }
}
