package tv.belsario.repackaged;

/**
 * Mutable log record filled through setters. Field names do not match the getters: getCategory
 * returns the LogLevel set by setOrigin, and getThreadName returns the string set by setCategory.
 */
public class CallRecord implements LogRecord {
    long timestamp;
    Marker payload;
    Throwable error;
    String category;
    String tag;
    String message;
    DelegatingLogger source;
    LogLevel origin;
    Object[] args;

    @Override
    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long instant) {
        timestamp = instant;
    }

    public void setTag(String tag) { this.tag = tag; }

    public void setError(Throwable error) { this.error = error; }

    public void setPayload(Marker payload) { this.payload = payload; }

    public void setOrigin(LogLevel origin) { this.origin = origin; }

    public void setSource(DelegatingLogger source) { this.source = source; }

    /**
     * Stores the caller's array reference, so later changes to that array show through getArgs.
     */
    public void setArgs(Object[] delta) { args = delta; }

    @Override
    public String getTag() { return tag; }

    public void setMessage(String message) { this.message = message; }

    @Override
    public String getMessage() {
        return message;
    }

    public void setCategory(String category) { this.category = category; }

    @Override
    public Throwable getThrowable() {
        return error;
    }

    @Override
    public Object[] getArgs() { return args; }

    /**
     * Returns the level from setOrigin, not the string from setCategory.
     */
    @Override
    public LogLevel getCategory() { return origin; }

    @Override
    public Marker getContext() {
        return payload;
    }

    /**
     * Returns the value passed to setCategory.
     */
    @Override
    public String getThreadName() { return category; }

    public DelegatingLogger getSource() { return source; }
}
