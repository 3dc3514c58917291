/*
 * Implements every level of the logger API on top of the SDK's Logger. Each method first checks
 * enabled for the mapped Logger.TYPE, and only when that passes does it format or write. Plain
 * messages and calls with a throwable go straight to Logger.log, while calls with one, two or more
 * arguments pass through MessageFormatter and then write. TRACE maps to Logger.TYPE.VERBOSE, and
 * every other level maps to the type of the same name.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Logger;

/**
 * The SDK's two shared loggers. NO_OP drops every call and reports every level as disabled;
 * DEFAULT_LOGGER formats "{}" messages and writes them through the SDK logger (android.util.Log)
 * at the matching level, under its name as the tag. Marker calls come through AbstractLogger.
 */
public final class LoggerRegistry extends AbstractLogger {

    private static final long serialVersionUID = 1L;

    /**
     * With silent set to true, enabled is always false, so every call returns before it formats or
     * writes anything.
     */
    public static final LoggerRegistry NO_OP = new LoggerRegistry("NOP", true);

    /**
     * Writes under the tag Belsario, subject to Logger.isLoggable for each level.
     */
    public static final LoggerRegistry DEFAULT_LOGGER = new LoggerRegistry("Belsario", false);

    /**
     * Set once in the constructor; when true it overrides Logger's own level check.
     */
    private final boolean silent;

    /**
     * Private, so the two constants are the only instances; name is the inherited field that
     * becomes the log tag.
     */
    private LoggerRegistry(String name, boolean silent) {
        this.name = name;
        this.silent = silent;
    }

    /**
     * Every method checks this before formatting, so a disabled level does no MessageFormatter
     * work; when silent is true, Logger.isLoggable is never called.
     */
    private boolean enabled(Logger.TYPE type) {
        return !silent && Logger.isLoggable(type);
    }

    /**
     * Passes both the formatted text and the formatter's throwable, which can be null, on to
     * Logger.log.
     */
    private void write(Logger.TYPE type, LogMessage message) {
        Logger.log(name, message.getMessage(), type, message.getThrowable());
    }

    @Override
    public boolean isTraceEnabled() {
        // Trace output therefore follows whatever Logger allows for VERBOSE.
        return enabled(Logger.TYPE.VERBOSE);
    }

    @Override
    public void trace(String msg) {
        if (enabled(Logger.TYPE.VERBOSE)) {
            // The message is logged as given, with no "{}" substitution and a null throwable.
            Logger.log(name, msg, Logger.TYPE.VERBOSE, null);
        }
    }

    @Override
    public void trace(String format, Object arg) {
        if (enabled(Logger.TYPE.VERBOSE)) {
            // For example, trace("found {}", 3) logs "found 3" when VERBOSE is loggable and
            // nothing otherwise.
            write(Logger.TYPE.VERBOSE, MessageFormatter.format(format, arg));
        }
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        if (enabled(Logger.TYPE.VERBOSE)) {
            write(Logger.TYPE.VERBOSE, MessageFormatter.format(format, arg1, arg2));
        }
    }

    @Override
    public void trace(String msg, Throwable t) {
        if (enabled(Logger.TYPE.VERBOSE)) {
            Logger.log(name, msg, Logger.TYPE.VERBOSE, t);
        }
    }

    @Override
    public void trace(String format, Object... arguments) {
        if (enabled(Logger.TYPE.VERBOSE)) {
            // Java picks this overload for three or more arguments, or for an explicit Object[]
            // argument; arrayFormat takes the whole array.
            write(Logger.TYPE.VERBOSE, MessageFormatter.arrayFormat(format, arguments));
        }
    }

    @Override
    public boolean isDebugEnabled() {
        return enabled(Logger.TYPE.DEBUG);
    }

    @Override
    public void debug(String msg) {
        if (enabled(Logger.TYPE.DEBUG)) {
            Logger.log(name, msg, Logger.TYPE.DEBUG, null);
        }
    }

    @Override
    public void debug(String format, Object arg) {
        if (enabled(Logger.TYPE.DEBUG)) {
            write(Logger.TYPE.DEBUG, MessageFormatter.format(format, arg));
        }
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        if (enabled(Logger.TYPE.DEBUG)) {
            write(Logger.TYPE.DEBUG, MessageFormatter.format(format, arg1, arg2));
        }
    }

    @Override
    public void debug(String msg, Throwable t) {
        if (enabled(Logger.TYPE.DEBUG)) {
            // Unlike the format overloads, the throwable here is handed to Logger.log directly.
            Logger.log(name, msg, Logger.TYPE.DEBUG, t);
        }
    }

    @Override
    public void debug(String format, Object... arguments) {
        if (enabled(Logger.TYPE.DEBUG)) {
            write(Logger.TYPE.DEBUG, MessageFormatter.arrayFormat(format, arguments));
        }
    }

    @Override
    public boolean isInfoEnabled() {
        return enabled(Logger.TYPE.INFO);
    }

    @Override
    public void info(String msg) {
        if (enabled(Logger.TYPE.INFO)) {
            Logger.log(name, msg, Logger.TYPE.INFO, null);
        }
    }

    @Override
    public void info(String format, Object arg) {
        if (enabled(Logger.TYPE.INFO)) {
            write(Logger.TYPE.INFO, MessageFormatter.format(format, arg));
        }
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        if (enabled(Logger.TYPE.INFO)) {
            write(Logger.TYPE.INFO, MessageFormatter.format(format, arg1, arg2));
        }
    }

    @Override
    public void info(String msg, Throwable t) {
        if (enabled(Logger.TYPE.INFO)) {
            Logger.log(name, msg, Logger.TYPE.INFO, t);
        }
    }

    @Override
    public void info(String format, Object... arguments) {
        if (enabled(Logger.TYPE.INFO)) {
            write(Logger.TYPE.INFO, MessageFormatter.arrayFormat(format, arguments));
        }
    }

    @Override
    public boolean isWarnEnabled() {
        return enabled(Logger.TYPE.WARN);
    }

    @Override
    public void warn(String msg) {
        if (enabled(Logger.TYPE.WARN)) {
            Logger.log(name, msg, Logger.TYPE.WARN, null);
        }
    }

    @Override
    public void warn(String format, Object arg) {
        if (enabled(Logger.TYPE.WARN)) {
            write(Logger.TYPE.WARN, MessageFormatter.format(format, arg));
        }
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        if (enabled(Logger.TYPE.WARN)) {
            write(Logger.TYPE.WARN, MessageFormatter.format(format, arg1, arg2));
        }
    }

    @Override
    public void warn(String msg, Throwable t) {
        if (enabled(Logger.TYPE.WARN)) {
            Logger.log(name, msg, Logger.TYPE.WARN, t);
        }
    }

    @Override
    public void warn(String format, Object... arguments) {
        if (enabled(Logger.TYPE.WARN)) {
            write(Logger.TYPE.WARN, MessageFormatter.arrayFormat(format, arguments));
        }
    }

    @Override
    public boolean isErrorEnabled() {
        // Errors pass through the same check, so NO_OP drops them too, and so does DEFAULT_LOGGER
        // when Logger does not allow ERROR.
        return enabled(Logger.TYPE.ERROR);
    }

    @Override
    public void error(String msg) {
        if (enabled(Logger.TYPE.ERROR)) {
            Logger.log(name, msg, Logger.TYPE.ERROR, null);
        }
    }

    @Override
    public void error(String format, Object arg) {
        if (enabled(Logger.TYPE.ERROR)) {
            write(Logger.TYPE.ERROR, MessageFormatter.format(format, arg));
        }
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        if (enabled(Logger.TYPE.ERROR)) {
            write(Logger.TYPE.ERROR, MessageFormatter.format(format, arg1, arg2));
        }
    }

    @Override
    public void error(String msg, Throwable t) {
        if (enabled(Logger.TYPE.ERROR)) {
            Logger.log(name, msg, Logger.TYPE.ERROR, t);
        }
    }

    @Override
    public void error(String format, Object... arguments) {
        if (enabled(Logger.TYPE.ERROR)) {
            write(Logger.TYPE.ERROR, MessageFormatter.arrayFormat(format, arguments));
        }
    }
}
