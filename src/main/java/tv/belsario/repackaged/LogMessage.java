/*
 * Holds a log message, its optional format arguments and a throwable, with no setters. The
 * one-argument constructor leaves arguments and throwable null, and EMPTY is a shared instance
 * whose message is null as well.
 */
package tv.belsario.repackaged;

/**
 * Log message with optional arguments and throwable.
 */
public class LogMessage {

    public static LogMessage EMPTY = new LogMessage(null);

    private String message;
    private Object[] args;
    private Throwable throwable;

    public LogMessage(final String message) {
        this(message, null, null);
    }

    public LogMessage(final String message, final Object[] args, final Throwable t) {
        this.message = message;
        this.throwable = t;
        this.args = args;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

}
