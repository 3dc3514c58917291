/*
 * Logger wrapper that forwards every trace, debug, info, warn and error call, and each isXEnabled
 * query, to whichever logger selectLogger picks at that moment. Until setDelegate supplies a real
 * logger, calls go either to a shared no-op logger when the noOp flag is set, or to a lazily built
 * QueuedLogger that records them into the queue given at construction. forwardLog replays records
 * into the delegate by reflectively calling a public log(LogRecord) method, if the delegate's
 * class has one. Identity rests on the name alone.
 */
package tv.belsario.repackaged;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

public class DelegatingLogger implements SubstituteLogger {
  private final String name;
  /**
   * Volatile, so a delegate set on one thread is seen by threads already logging through this
   * wrapper; null means there is no real logger yet.
   */
  private volatile SubstituteLogger delegate;
  /**
   * Has three states: null until hasLogMethod first completes a lookup, then the cached true or
   * false result.
   */
  private Boolean logMethodFound;
  /**
   * Created on first use by getFallbackLogger and then reused, so all pre-delegate calls land in
   * one QueuedLogger bound to the same queue.
   */
  private QueuedLogger fallbackLogger;
  private Queue<CallRecord> queue;
  /**
   * Fixed at construction; true discards pre-delegate calls instead of queueing them.
   */
  private final boolean noOp;
  /**
   * Set only when hasLogMethod finds the method, and forwardLog invokes it only after that check
   * passes.
   */
  private Method logMethod;

  public DelegatingLogger(String name, Queue<CallRecord> queue, boolean noOp) {
    this.name = name;
    this.queue = queue;
    this.noOp = noOp;
  }

  private SubstituteLogger getFallbackLogger() {
    // Created lazily, so a wrapper with noOp set, or one that gets a delegate before any call,
    // never builds a QueuedLogger.
    if (this.fallbackLogger == null) {
      this.fallbackLogger = new QueuedLogger(this, this.queue);
    }

    return this.fallbackLogger;
  }

  @Override
  public void trace(String msg) {
    // Every level method goes through selectLogger on each call, so a call made before setDelegate
    // reaches the fallback and the next one after it goes straight to the delegate.
    this.selectLogger().trace(msg);
  }

  @Override
  public void trace(String format, Object arg) {
    this.selectLogger().trace(format, arg);
  }

  @Override
  public void trace(String format, Object arg1, Object arg2) {
    this.selectLogger().trace(format, arg1, arg2);
  }

  @Override
  public void trace(String msg, Throwable t) {
    this.selectLogger().trace(msg, t);
  }

  @Override
  public void trace(String format, Object ... arguments) {
    this.selectLogger().trace(format, arguments);
  }

  @Override
  public void trace(Marker tag, String msg) {
    this.selectLogger().trace(tag, msg);
  }

  @Override
  public void trace(Marker tag, String format, Object arg) {
    this.selectLogger().trace(tag, format, arg);
  }

  @Override
  public void trace(Marker tag, String format, Object arg1, Object arg2) {
    this.selectLogger().trace(tag, format, arg1, arg2);
  }

  @Override
  public void trace(Marker tag, String msg, Throwable t) {
    this.selectLogger().trace(tag, msg, t);
  }

  @Override
  public void trace(Marker tag, String format, Object ... arguments) {
    this.selectLogger().trace(tag, format, arguments);
  }

  /**
   * Replaces the target for all later calls but does not clear logMethodFound, so the cached
   * lookup still describes the delegate seen at its first check.
   */
  public void setDelegate(SubstituteLogger delegate) {
    this.delegate = delegate;
  }

  public void forwardLog(LogRecord logRecord) {
    // When the delegate's class has no such method, the record is dropped without any attempt to
    // call it.
    if (this.hasLogMethod()) {
      try {
        this.logMethod.invoke(this.delegate, logRecord);
      } catch (IllegalAccessException e) {
        // the record is dropped if the delegate's log method cannot be called
      } catch (IllegalArgumentException e) {
        // the record is dropped if the delegate's log method cannot be called
      } catch (InvocationTargetException e) {
        // the record is dropped if the delegate's log method cannot be called
      }
    }

  }

  @Override
  public boolean isTraceEnabled() {
    // Enabled checks follow the same selection, so the answer can change once a delegate is set.
    return this.selectLogger().isTraceEnabled();
  }

  @Override
  public boolean isTraceEnabled(Marker tag) {
    return this.selectLogger().isTraceEnabled(tag);
  }

  @Override
  public void debug(String msg) {
    this.selectLogger().debug(msg);
  }

  @Override
  public void debug(String format, Object arg) {
    this.selectLogger().debug(format, arg);
  }

  @Override
  public void debug(String format, Object arg1, Object arg2) {
    this.selectLogger().debug(format, arg1, arg2);
  }

  @Override
  public void debug(String msg, Throwable t) {
    this.selectLogger().debug(msg, t);
  }

  @Override
  public void debug(String format, Object ... arguments) {
    this.selectLogger().debug(format, arguments);
  }

  @Override
  public void debug(Marker tag, String msg) {
    this.selectLogger().debug(tag, msg);
  }

  @Override
  public void debug(Marker tag, String format, Object arg) {
    this.selectLogger().debug(tag, format, arg);
  }

  @Override
  public void debug(Marker tag, String format, Object arg1, Object arg2) {
    this.selectLogger().debug(tag, format, arg1, arg2);
  }

  @Override
  public void debug(Marker tag, String msg, Throwable t) {
    this.selectLogger().debug(tag, msg, t);
  }

  @Override
  public void debug(Marker tag, String format, Object ... arguments) {
    this.selectLogger().debug(tag, format, arguments);
  }

  @Override
  public boolean isDebugEnabled() {
    return this.selectLogger().isDebugEnabled();
  }

  @Override
  public boolean isDebugEnabled(Marker tag) {
    return this.selectLogger().isDebugEnabled(tag);
  }

  @Override
  public void info(String msg) {
    this.selectLogger().info(msg);
  }

  @Override
  public void info(String format, Object arg) {
    this.selectLogger().info(format, arg);
  }

  @Override
  public void info(String format, Object arg1, Object arg2) {
    this.selectLogger().info(format, arg1, arg2);
  }

  @Override
  public void info(String msg, Throwable t) {
    this.selectLogger().info(msg, t);
  }

  @Override
  public void info(String format, Object ... arguments) {
    this.selectLogger().info(format, arguments);
  }

  @Override
  public void info(Marker tag, String msg) {
    this.selectLogger().info(tag, msg);
  }

  @Override
  public void info(Marker tag, String format, Object arg) {
    this.selectLogger().info(tag, format, arg);
  }

  @Override
  public void info(Marker tag, String format, Object arg1, Object arg2) {
    this.selectLogger().info(tag, format, arg1, arg2);
  }

  @Override
  public void info(Marker tag, String msg, Throwable t) {
    this.selectLogger().info(tag, msg, t);
  }

  @Override
  public void info(Marker tag, String format, Object ... arguments) {
    this.selectLogger().info(tag, format, arguments);
  }

  @Override
  public boolean isInfoEnabled() {
    return this.selectLogger().isInfoEnabled();
  }

  @Override
  public boolean isInfoEnabled(Marker tag) {
    return this.selectLogger().isInfoEnabled(tag);
  }

  @Override
  public void warn(String msg) {
    this.selectLogger().warn(msg);
  }

  @Override
  public void warn(String format, Object arg) {
    this.selectLogger().warn(format, arg);
  }

  @Override
  public void warn(String format, Object arg1, Object arg2) {
    this.selectLogger().warn(format, arg1, arg2);
  }

  @Override
  public void warn(String msg, Throwable t) {
    this.selectLogger().warn(msg, t);
  }

  @Override
  public void warn(String format, Object ... arguments) {
    this.selectLogger().warn(format, arguments);
  }

  @Override
  public void warn(Marker tag, String msg) {
    this.selectLogger().warn(tag, msg);
  }

  @Override
  public void warn(Marker tag, String msg, Object... arguments) {
    this.selectLogger().warn(tag, msg, arguments);
  }

  @Override
  public void warn(Marker tag, String msg, Object arg) {
    this.selectLogger().warn(tag, msg, arg);
  }

  @Override
  public void warn(Marker tag, String msg, Object arg1, Object arg2) {
    this.selectLogger().warn(tag, msg, arg1, arg2);
  }

  @Override
  public void warn(Marker tag, String msg, Throwable t) {
    this.selectLogger().warn(tag, msg, t);
  }

  @Override
  public boolean isWarnEnabled() {
    return this.selectLogger().isWarnEnabled();
  }

  @Override
  public boolean isWarnEnabled(Marker tag) {
    return this.selectLogger().isWarnEnabled(tag);
  }

  /**
   * A set delegate always wins; the noOp flag only chooses between LoggerRegistry.NO_OP and
   * queueing while no delegate is set.
   */
  SubstituteLogger selectLogger() {
    if (this.delegate != null) {
      return this.delegate;
    } else {
      return this.noOp ? LoggerRegistry.NO_OP : this.getFallbackLogger();
    }
  }

  /**
   * Error calls follow the same routing as every other level.
   */
  @Override
  public void error(String msg) {
    this.selectLogger().error(msg);
  }

  @Override
  public void error(String format, Object arg) {
    this.selectLogger().error(format, arg);
  }

  @Override
  public void error(String format, Object arg1, Object arg2) {
    this.selectLogger().error(format, arg1, arg2);
  }

  @Override
  public void error(String msg, Throwable t) {
    this.selectLogger().error(msg, t);
  }

  @Override
  public void error(String format, Object ... arguments) {
    this.selectLogger().error(format, arguments);
  }

  @Override
  public void error(Marker tag, String msg) {
    this.selectLogger().error(tag, msg);
  }

  @Override
  public void error(Marker tag, String format, Object arg) {
    this.selectLogger().error(tag, format, arg);
  }

  @Override
  public void error(Marker tag, String format, Object arg1, Object arg2) {
    this.selectLogger().error(tag, format, arg1, arg2);
  }

  @Override
  public void error(Marker tag, String msg, Throwable t) {
    this.selectLogger().error(tag, msg, t);
  }

  @Override
  public void error(Marker tag, String format, Object ... arguments) {
    this.selectLogger().error(tag, format, arguments);
  }

  @Override
  public boolean isErrorEnabled() {
    return this.selectLogger().isErrorEnabled();
  }

  @Override
  public boolean isErrorEnabled(Marker tag) {
    return this.selectLogger().isErrorEnabled(tag);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      DelegatingLogger that = (DelegatingLogger)o;
      // Two wrappers with the same name are equal even when their delegates or queues differ,
      // which keeps equals consistent with hashCode below.
      if (!this.name.equals(that.name)) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  @Override
  public String getName() {
    return this.name;
  }

  public boolean hasLogMethod() {
    if (this.logMethodFound != null) {
      return this.logMethodFound.booleanValue();
    } else {
      try {
        // getMethod finds only public methods, inherited ones included, that take exactly one
        // LogRecord; it reads the delegate's class, so a delegate must be set before the first
        // call.
        this.logMethod = this.delegate.getClass().getMethod("log", new Class[]{LogRecord.class});
        this.logMethodFound = Boolean.valueOf(true);
      } catch (NoSuchMethodException e) {
        // Once a lookup finds or misses the method, later calls return the cached answer without
        // reflection.
        this.logMethodFound = Boolean.valueOf(false);
      }

      return this.logMethodFound.booleanValue();
    }
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }

  public boolean isDefaultDelegate() {
    // True only when the current delegate is a LoggerRegistry instance; false while no delegate is
    // set.
    return this.delegate instanceof LoggerRegistry;
  }

  public boolean hasNoDelegate() {
    // Lets callers tell whether calls still take the fallback or no-op path.
    return this.delegate == null;
  }
}
