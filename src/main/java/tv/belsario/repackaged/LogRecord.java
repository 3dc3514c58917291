/*
 * Read-only accessors for the fields of one log entry; no setters are declared.
 */
package tv.belsario.repackaged;

/**
 * One log entry.
 */
public interface LogRecord {
    long getTimestamp();
    Marker getMarker();
    LogLevel getLevel();
    String getTag();
    String getMessage();
    Throwable getThrowable();
    Object[] getArgs();
    String getThreadName();
}
