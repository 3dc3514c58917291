/*
 * Forwards log messages and stack-trace formatting to android.util.Log, rejecting a null level,
 * tag, message or throwable with a NullPointerException before calling it.
 */
package com.amazon.bolthttp.internal;

import android.util.Log;

import com.amazon.bolthttp.LogEmitter;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link LogEmitter} that uses {@link android.util.Log}
 */
public class AndroidLogEmitter implements LogEmitter {
  @Override
  public void log(@Nonnull Logger.Type level, @Nonnull String tag, @Nonnull String msg) {
    checkNotNull(level, "type");
    checkNotNull(tag, "tag");
    checkNotNull(msg, "message");
    // The level's Android priority sets the logcat severity, and the message is written as given.
    Log.println(level.getAndroidPriority(), tag, msg);
  }

  @Override
  public String getStackTraceString(@Nonnull Throwable tr) {
    return Log.getStackTraceString(checkNotNull(tr, "tr"));
  }
}
