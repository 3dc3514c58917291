/*
 * Five levels, declared from ERROR to TRACE, so the ordinal grows as severity falls.
 */
package tv.belsario.repackaged;

/**
 * Severity of a recorded log call (see CallRecord, LogRecord), most severe first.
 */
public enum LogLevel {
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE
}
