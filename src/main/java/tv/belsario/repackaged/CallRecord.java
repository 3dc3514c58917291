/*
 * Holds one log entry: its timestamp, level, tag, message, arguments, error, marker, thread name
 * and source logger. Each value is filled by its own setter and read back through the getters, and
 * the setters neither check nor copy what they are given.
 */
package tv.belsario.repackaged;

/**
 * Mutable log record filled through setters.
 */
public class CallRecord implements LogRecord {
    /**
     * Like every field here, this keeps its Java default (0 or null) until its setter runs,
     * because no constructor fills any field.
     */
    long timestamp;
    Marker marker;
    Throwable error;
    String threadName;
    String tag;
    String message;
    DelegatingLogger source;
    LogLevel level;
    Object[] args;

    @Override
    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long instant) {
        timestamp = instant;
    }

    public void setTag(String tag) { this.tag = tag; }

    public void setError(Throwable error) { this.error = error; }

    public void setMarker(Marker marker) { this.marker = marker; }

    public void setLevel(LogLevel level) { this.level = level; }

    public void setSource(DelegatingLogger source) { this.source = source; }

    /**
     * Stores the caller's array itself, so later changes to that array show through getArgs.
     */
    public void setArgs(Object[] delta) { args = delta; }

    @Override
    public String getTag() { return tag; }

    public void setMessage(String message) { this.message = message; }

    @Override
    public String getMessage() {
        return message;
    }

    public void setThreadName(String threadName) { this.threadName = threadName; }

    @Override
    public Throwable getThrowable() {
        return error;
    }

    @Override
    public Object[] getArgs() { return args; }

    @Override
    public LogLevel getLevel() { return level; }

    @Override
    public Marker getMarker() {
        return marker;
    }

    /**
     * Returns the value passed to setThreadName.
     */
    @Override
    public String getThreadName() { return threadName; }

    public DelegatingLogger getSource() { return source; }
}
