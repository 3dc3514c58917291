package tv.belsario.repackaged;

/**
 * One log entry. getCategory returns its LogLevel.
 */
public interface LogRecord {
    long getTimestamp();
    Marker getContext();
    LogLevel getCategory();
    String getTag();
    String getMessage();
    Throwable getThrowable();
    Object[] getArgs();
    String getThreadName();
}
