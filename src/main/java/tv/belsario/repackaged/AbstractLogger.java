/*
 * Logger base class whose only logic is to forward calls. Every logging overload that takes a
 * Marker drops the Marker and calls the marker-less overload of the same level with the other
 * arguments unchanged. Subclasses therefore supply the marker-less methods and the name that
 * toString reports. Nothing here holds state, and nothing depends on the order of calls.
 */
package tv.belsario.repackaged;

/**
 * The marker argument is never read: each marker overload forwards to the marker-less method of its own
 * level, so any marker-based filtering has to happen inside those methods.
 */
public abstract class AbstractLogger extends NamedSerializable implements SubstituteLogger {
    private static final long SERIAL_VERSION_ID = 9044267456635152283L;

    /**
     * Enablement checks for a marker ignore the marker too and return the marker-less check of
     * their level.
     */
    @Override
    public boolean isTraceEnabled(Marker marker) {
        return isTraceEnabled();
    }

    /**
     * This pattern repeats for all five levels, including the varargs form.
     */
    @Override
    public void trace(Marker marker, String msg) {
        trace(msg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        trace(format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        trace(format, arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        trace(msg, t);
    }

    /**
     * argArray is passed on as the array itself. Both trace(String, Object) and trace(String,
     * Object...) accept an Object[], and Object[] is more specific than Object, so the call
     * resolves to the varargs overload. The array is not wrapped as a single argument.
     */
    @Override
    public void trace(Marker marker, String format, Object... argArray) {
        trace(format, argArray);
    }

    @Override
    public void debug(Marker marker, String msg) {
        debug(msg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        debug(format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        debug(format, arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        debug(msg, t);
    }

    @Override
    public void debug(Marker marker, String format, Object... argArray) {
        debug(format, argArray);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return isInfoEnabled();
    }

    @Override
    public void info(Marker marker, String msg) {
        info(msg);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        info(format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        info(format, arg1, arg2);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        info(msg, t);
    }

    @Override
    public void info(Marker marker, String format, Object... argArray) {
        info(format, argArray);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return isWarnEnabled();
    }

    @Override
    public void warn(Marker marker, String msg) {
        warn(msg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        warn(format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        warn(format, arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        warn(msg, t);
    }

    @Override
    public void warn(Marker marker, String format, Object... argArray) {
        warn(format, argArray);
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return isErrorEnabled();
    }

    @Override
    public void error(Marker marker, String msg) {
        error(msg);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        error(format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        error(format, arg1, arg2);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        error(msg, t);
    }

    @Override
    public void error(Marker marker, String format, Object... argArray) {
        error(format, argArray);
    }

    /**
     * Debug's marker check sits apart from the debug overloads but follows the same rule as the
     * other levels.
     */
    @Override
    public boolean isDebugEnabled(Marker marker) {
        return isDebugEnabled();
    }


    @Override
    public String toString() {
        // The result is the runtime class name, not AbstractLogger, followed by the logger name in
        // parentheses. For example, a subclass a.b.FileLog named "io" prints as "a.b.FileLog(io)".
        return getClass().getName() + "(" + this.getName() + ")";
    }
}
