/*
 * Declares one method group per level: trace, debug, info, warn and error. Each level takes a
 * message alone, a format with one or two arguments, a message with a Throwable, or varargs. The
 * same five forms appear again with a Marker first. Each level also has a plain check and a Marker
 * check, so callers can skip building costly messages.
 */
package tv.belsario.repackaged;

/**
 * The SDK's logger interface: plain, formatted, throwable and varargs messages at five levels,
 * each also with a Marker tag, plus a level check per level. DelegatingLogger,
 * QueuedLogger and AbstractLogger implement it.
 */
public interface SubstituteLogger {
  void trace(String msg);
  /**
   * The one- and two-argument overloads let common calls avoid building a varargs array.
   */
  void trace(String format, Object arg);
  void trace(String format, Object arg1, Object arg2);
  /**
   * A Throwable argument resolves to this overload rather than the Object one, because Throwable
   * is the more specific parameter type.
   */
  void trace(String msg, Throwable t);
  void trace(String format, Object ... arguments);
  void trace(Marker tag, String msg);
  void trace(Marker tag, String format, Object arg);
  void trace(Marker tag, String format, Object arg1, Object arg2);
  void trace(Marker tag, String msg, Throwable t);
  void trace(Marker tag, String format, Object ... arguments);
  /**
   * Lets callers skip formatting a message when trace output is off.
   */
  boolean isTraceEnabled();
  boolean isTraceEnabled(Marker tag);
  void debug(String msg);
  void debug(String format, Object arg);
  void debug(String format, Object arg1, Object arg2);
  void debug(String msg, Throwable t);
  void debug(String format, Object ... arguments);
  void debug(Marker tag, String msg);
  void debug(Marker tag, String format, Object arg);
  void debug(Marker tag, String format, Object arg1, Object arg2);
  void debug(Marker tag, String msg, Throwable t);
  void debug(Marker tag, String format, Object ... arguments);
  boolean isDebugEnabled();
  boolean isDebugEnabled(Marker tag);
  void info(String msg);
  void info(String format, Object arg);
  void info(String format, Object arg1, Object arg2);
  void info(String msg, Throwable t);
  void info(String format, Object ... arguments);
  void info(Marker tag, String msg);
  void info(Marker tag, String format, Object arg);
  void info(Marker tag, String format, Object arg1, Object arg2);
  void info(Marker tag, String msg, Throwable t);
  void info(Marker tag, String format, Object ... arguments);
  boolean isInfoEnabled();
  boolean isInfoEnabled(Marker tag);
  void warn(String msg);
  void warn(String format, Object arg);
  void warn(String format, Object arg1, Object arg2);
  void warn(String msg, Throwable t);
  void warn(String format, Object ... arguments);
  void warn(Marker tag, String msg);
  /**
   * In the warn group the Marker overloads are declared in a different order, varargs first, and
   * the format parameter is named msg. The set of overloads still matches the other levels.
   */
  void warn(Marker tag, String msg, Object... arguments);
  void warn(Marker tag, String msg, Object arg);
  void warn(Marker tag, String msg, Object arg1, Object arg2);
  void warn(Marker tag, String msg, Throwable t);
  boolean isWarnEnabled();
  boolean isWarnEnabled(Marker tag);
  void error(String msg);
  void error(String format, Object arg);
  void error(String format, Object arg1, Object arg2);
  void error(String msg, Throwable t);
  void error(String format, Object ... arguments);
  void error(Marker tag, String msg);
  void error(Marker tag, String format, Object arg);
  void error(Marker tag, String format, Object arg1, Object arg2);
  void error(Marker tag, String msg, Throwable t);
  void error(Marker tag, String format, Object ... arguments);
  boolean isErrorEnabled();
  boolean isErrorEnabled(Marker tag);
  boolean equals(Object o);
  /**
   * The only member here that is not about logging levels or Object identity.
   */
  String getName();
  int hashCode();
}
