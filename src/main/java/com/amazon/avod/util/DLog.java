/*
 * Forwards every static logging call and setting to PlayerDLog unchanged, so the framework code
 * logs through one class. The setters take no logger instance, so a change made through them
 * reaches every caller that logs through PlayerDLog. SYSTEM_OUT is read from PlayerDLog once, when
 * this class is initialized.
 */
package com.amazon.avod.util;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static logging entry points of the framework layer. The formatting, sanitizing and the output
 * routing (Android log and/or insights) are those of {@link PlayerDLog}, to which every call goes.
 */
public final class DLog {
    /** Output channel printing every line to the process's standard output. */
    public static final PlayerDLog.OutputChannel SYSTEM_OUT = PlayerDLog.INSTANCE.getSYSTEM_OUT();

    /**
     * Only static entry points, so no instance is ever made.
     */
    private DLog() {
    }

    public static void resetToDefaults() {
        PlayerDLog.INSTANCE.resetToDefaults();
    }

    /**
     * Replaces where PlayerDLog writes lines, e.g. with SYSTEM_OUT to print to standard output.
     */
    public static void setOutputChannel(@Nonnull final PlayerDLog.OutputChannel outputChannel) {
        PlayerDLog.setOutputChannel(outputChannel);
    }

    public static void setTracingEnable(final boolean tracing) {
        PlayerDLog.setTracingEnable(tracing);
    }

    public static void setDevEnable(final boolean dev) {
        PlayerDLog.setDevEnable(dev);
    }

    public static void setTimestampEnable(final boolean timestamp) {
        PlayerDLog.setTimestampEnable(timestamp);
    }

    public static void setThreadIdEnable(final boolean threadId) {
        PlayerDLog.setThreadIdEnable(threadId);
    }

    /**
     * Passed on as given; whether and how sensitive data is stripped is decided inside PlayerDLog.
     */
    public static void setStripSensitiveData(final boolean strip) {
        PlayerDLog.setStripSensitiveData(strip);
    }

    public static boolean isTracingEnabled() {
        return PlayerDLog.INSTANCE.isTracingEnabled();
    }

    public static boolean isDevEnabled() {
        return PlayerDLog.INSTANCE.isDevEnabled();
    }

    /**
     * Nothing is formatted here; the format and the varargs array go to PlayerDLog as received.
     */
    public static void logf(@Nonnull final String format, final Object... args) {
        PlayerDLog.logf(format, args);
    }

    public static void devf(@Nonnull final String format, final Object... args) {
        PlayerDLog.devf(format, args);
    }

    public static void warnf(@Nonnull final String format, final Object... args) {
        PlayerDLog.warnf(format, args);
    }

    public static void errorf(@Nonnull final String format, final Object... args) {
        PlayerDLog.errorf(format, args);
    }

    /**
     * Logs the exception together with a formatted message; the overload below takes the exception
     * alone.
     */
    public static void exceptionf(@Nonnull final Throwable exception, @Nonnull final String format, final Object... args) {
        PlayerDLog.exceptionf(exception, format, args);
    }

    @SuppressWarnings("deprecation")
    public static void exceptionf(@Nonnull final Throwable exception) {
        PlayerDLog.exceptionf(exception);
    }

    /**
     * Key, message and throwable go to PlayerDLog.wtf as given; message and throwable may be null.
     */
    public static void wtf(@Nonnull final String key, @Nullable final String message, @Nullable final Throwable throwable) {
        PlayerDLog.wtf(key, message, throwable);
    }

    @Nonnull
    public static String maskString(@Nullable final Object obj) {
        // Declared non-null even for a null object, unlike the two sanitize methods, which may
        // return null.
        return PlayerDLog.maskString(obj);
    }

    @Nullable
    public static String sanitize(@Nullable final Object obj) {
        return PlayerDLog.sanitize(obj);
    }

    @Nullable
    public static String sanitize_avod_message(@Nullable final Object obj) {
        return PlayerDLog.sanitize_avod_message(obj);
    }
}
