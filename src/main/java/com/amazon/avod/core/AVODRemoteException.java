/*
 * Wraps a failure reported by the remote service, optionally keeping the request URL, a JSON error
 * body and a cause. When a body is present it takes priority: getErrorCode reads the nested
 * message.body.code entry, and getMessage returns the body's "message" entry after passing it
 * through DLog.sanitize_avod_message. toString and toReportableString build on getErrorCode, so
 * both fall back to UNKNOWN_ERROR_CODE when the body lacks a usable code.
 */
package com.amazon.avod.core;

import com.amazon.avod.metrics.pmet.MetricParameterException;
import com.amazon.avod.util.DLog;
import com.google.common.base.Strings;

import java.net.URL;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * An exception for representing errors returned by AVOD.
 */
public class AVODRemoteException extends Exception implements MetricParameterException {

    private static final String BODY = "body";
    private static final String ERROR_CODE = "code";
    private static final String MESSAGE = "message";
    private static final long serialVersionUID = 1L;
    /**
     * Returned by getErrorCode whenever no non-empty code can be found.
     */
    public static final String UNKNOWN_ERROR_CODE = "Unknown";
    private final JSONObject mErrorBody;
    private final URL mUrl;

    public AVODRemoteException(final String message, final Throwable e) {
        this(null, message, null, e);
    }

    public AVODRemoteException(
            @Nullable final URL mUrl, final String message, @Nullable final JSONObject errorBody,
            final Throwable e
    ) {
        super(message, e);
        mErrorBody = errorBody;
        this.mUrl = mUrl;
    }

    /**
     * Leaves the message and cause null, so getMessage relies on the body, and toReportableString
     * reports an error code rather than a cause class name.
     */
    public AVODRemoteException(final JSONObject errorBody) {
        mErrorBody = errorBody;
        mUrl = null;
    }

    @Nonnull
    public String getErrorCode() {
        // The error code is read from message.body.code of the error body
        if (mErrorBody != null) {
            final JSONObject message = mErrorBody.optJSONObject(MESSAGE);
            if (message != null) {
                final JSONObject body = message.optJSONObject(BODY);
                if (body != null) {
                    final String code = body.optString(ERROR_CODE);
                    if (!Strings.isNullOrEmpty(code)) {
                        // For example, {"message":{"body":{"code":"X"}}} yields "X", while a
                        // missing "message" or "body" object, or an empty code, falls through to
                        // "Unknown".
                        return code;
                    }
                }
            }
        }
        return UNKNOWN_ERROR_CODE;
    }

    @Override
    public String getMessage() {
        if (mErrorBody != null) {
            // optString returns "" when the key is absent, so a body without a "message" entry
            // still replaces the message given to the constructor.
            return DLog.sanitize_avod_message(mErrorBody.optString(MESSAGE));
        }
        return super.getMessage();
    }

    @Override
    public String toString() {
        final String message = getMessage();
        final String className = getClass().getName();
        // For example, "com.amazon.avod.core.AVODRemoteException : Unknown : timeout"; a null
        // message becomes an empty last part.
        return String.format(Locale.US, "%s : %s : %s",
                className,
                getErrorCode(),
                message == null ? "" : message);
    }

    @Nullable
    public URL getUrl() {
        return mUrl;
    }

    @Nullable
    public JSONObject getErrorBody() {
        return mErrorBody;
    }

    @Override
    @Nonnull
    public String toReportableString() {

        // A cause takes priority over any body, so an exception built with an IOException cause
        // reports "IOException" even if the body holds a code.
        if (getCause() != null) {
            // This is a wrapping exception, return the wrapped exception's class name
            return getCause().getClass().getSimpleName();
        }

        final String errorCode = getErrorCode();
        // Keeps only letters, digits, dots and hyphens, so "PRS.Dep/Err 5" becomes "PRS.DepErr5".
        final String errorCodeNoSymbols = errorCode.replaceAll("[^A-Za-z0-9.\\-]", "");

        // Truncate error code to at most 35 characters
        return "ErrorCode-" + errorCodeNoSymbols.substring(0, Math.min(errorCodeNoSymbols.length(), 35));
    }
}
