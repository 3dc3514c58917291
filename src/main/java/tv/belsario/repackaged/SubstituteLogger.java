package tv.belsario.repackaged;

/**
 * The SDK's logger interface: plain, formatted, throwable and varargs messages at five levels,
 * each also with a TopicTreeNode tag, plus a level check per level. DelegatingLogger,
 * QueuedLogger and AbstractLogger implement it.
 */
public interface SubstituteLogger {
  void trace(String msg);
  void trace(String format, Object arg);
  void trace(String format, Object arg1, Object arg2);
  void trace(String msg, Throwable t);
  void trace(String format, Object ... arguments);
  void trace(TopicTreeNode tag, String msg);
  void trace(TopicTreeNode tag, String format, Object arg);
  void trace(TopicTreeNode tag, String format, Object arg1, Object arg2);
  void trace(TopicTreeNode tag, String msg, Throwable t);
  void trace(TopicTreeNode tag, String format, Object ... arguments);
  boolean isTraceEnabled();
  boolean isTraceEnabled(TopicTreeNode tag);
  void debug(String msg);
  void debug(String format, Object arg);
  void debug(String format, Object arg1, Object arg2);
  void debug(String msg, Throwable t);
  void debug(String format, Object ... arguments);
  void debug(TopicTreeNode tag, String msg);
  void debug(TopicTreeNode tag, String format, Object arg);
  void debug(TopicTreeNode tag, String format, Object arg1, Object arg2);
  void debug(TopicTreeNode tag, String msg, Throwable t);
  void debug(TopicTreeNode tag, String format, Object ... arguments);
  boolean isDebugEnabled();
  boolean isDebugEnabled(TopicTreeNode tag);
  void info(String msg);
  void info(String format, Object arg);
  void info(String format, Object arg1, Object arg2);
  void info(String msg, Throwable t);
  void info(String format, Object ... arguments);
  void info(TopicTreeNode tag, String msg);
  void info(TopicTreeNode tag, String format, Object arg);
  void info(TopicTreeNode tag, String format, Object arg1, Object arg2);
  void info(TopicTreeNode tag, String msg, Throwable t);
  void info(TopicTreeNode tag, String format, Object ... arguments);
  boolean isInfoEnabled();
  boolean isInfoEnabled(TopicTreeNode tag);
  void warn(String msg);
  void warn(String format, Object arg);
  void warn(String format, Object arg1, Object arg2);
  void warn(String msg, Throwable t);
  void warn(String format, Object ... arguments);
  void warn(TopicTreeNode tag, String msg);
  void warn(TopicTreeNode tag, String msg, Object... arguments);
  void warn(TopicTreeNode tag, String msg, Object arg);
  void warn(TopicTreeNode tag, String msg, Object arg1, Object arg2);
  void warn(TopicTreeNode tag, String msg, Throwable t);
  boolean isWarnEnabled();
  boolean isWarnEnabled(TopicTreeNode tag);
  void error(String msg);
  void error(String format, Object arg);
  void error(String format, Object arg1, Object arg2);
  void error(String msg, Throwable t);
  void error(String format, Object ... arguments);
  void error(TopicTreeNode tag, String msg);
  void error(TopicTreeNode tag, String format, Object arg);
  void error(TopicTreeNode tag, String format, Object arg1, Object arg2);
  void error(TopicTreeNode tag, String msg, Throwable t);
  void error(TopicTreeNode tag, String format, Object ... arguments);
  boolean isErrorEnabled();
  boolean isErrorEnabled(TopicTreeNode tag);
  boolean equals(Object o);
  String getName();
  int hashCode();
}
