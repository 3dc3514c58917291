/*
 * Maps HTTP failure codes from the Insights service to enum constants, each pairing a status code
 * with a retry flag and its own InsightsException subclass. fromResponseCode scans the constants
 * for a matching code and falls back to UnknownInsightsResponse. newException then builds the
 * matching exception, which takes its code and retry flag from the constant, except in the unknown
 * case, which keeps the real HTTP code. getRetryableExceptions gathers the exception classes of
 * the retryable constants so callers can test a caught exception's class against that set.
 */
package com.amazon.avod.insights;

import com.amazon.avod.metrics.pmet.MetricParameterException;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.net.HttpURLConnection;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enumerates known failure status codes for Insights clients and provides a unified interface to access them.
 * Failure codes that do not match a known status code will be categorized as {@link InsightsFailureType#UnknownInsightsResponse}
 * such that failed request can be categorized at a granular level.
 */
public enum InsightsFailureType {
    /**
     * A 400 is not retried: the constant passes false, so its exception reports canRetry as false.
     */
    BadRequest(400, false) {
        @Nonnull
        @Override
        public Class<? extends InsightsException> getExceptionClass() {
            return BadRequestException.class;
        }

        @Nonnull
        @Override
        public InsightsException newException(@Nullable final String responseMessage, int requestId) {
            // The int argument is ignored here; the exception takes its code of 400 from this
            // constant through the two-argument constructor.
            return new BadRequestException(responseMessage, this);
        }

        // Declared inside the constant body, so only this constant creates it; getExceptionClass
        // exposes the class so callers can match on it.
        class BadRequestException extends InsightsException {
            BadRequestException(@Nullable final String responseMessage, @Nonnull final InsightsFailureType exceptionType) {
                super(responseMessage, exceptionType);
            }
        }
    },
    /**
     * One of the two retryable constants, with 500, so RequestTimeoutException appears in
     * getRetryableExceptions.
     */
    RequestTimeout(408, true) {
        @Nonnull
        @Override
        public Class<? extends InsightsException> getExceptionClass() {
            return RequestTimeoutException.class;
        }

        @Nonnull
        @Override
        public InsightsException newException(@Nullable final String responseMessage, int requestId) {
            return new RequestTimeoutException(responseMessage, this);
        }

        class RequestTimeoutException extends InsightsException {
            RequestTimeoutException(@Nullable final String responseMessage, @Nonnull final InsightsFailureType exceptionType) {
                super(responseMessage, exceptionType);
            }
        }
    },
    /**
     * A 500 is retryable: canRetry is true, and a ReportEventFailureException built from this
     * constant carries that flag.
     */
    ReportEventFailure(500, true) {
        @Nonnull
        @Override
        public Class<? extends InsightsException> getExceptionClass() {
            return ReportEventFailureException.class;
        }

        @Nonnull
        @Override
        public InsightsException newException(@Nullable final String responseMessage, int requestId) {
            return new ReportEventFailureException(responseMessage, this);
        }

        class ReportEventFailureException extends InsightsException {
            ReportEventFailureException(@Nullable final String responseMessage, @Nonnull final InsightsFailureType exceptionType) {
                super(responseMessage, exceptionType);
            }
        }
    },
    /**
     * Code 501 is taken by this constant, so a 501 never reaches UnknownInsightsResponse.
     */
    UnknownClient(501, false) {
        @Nonnull
        @Override
        public Class<? extends InsightsException> getExceptionClass() {
            return UnknownClientException.class;
        }

        @Nonnull
        @Override
        public InsightsException newException(@Nullable final String responseMessage, int requestId) {
            return new UnknownClientException(responseMessage, this);
        }

        class UnknownClientException extends InsightsException {
            UnknownClientException(@Nullable final String responseMessage, @Nonnull final InsightsFailureType exceptionType) {
                super(responseMessage, exceptionType);
            }
        }
    },
    /**
     * Declared out of numeric order; order matters only for the values() scans, which stop at the
     * first code match, and all codes here are distinct.
     */
    UploadPayloadTooLarge(413, false) {
        @Nonnull
        @Override
        public Class<? extends InsightsException> getExceptionClass() {
            return UploadPayloadTooLargeException.class;
        }

        @Nonnull
        @Override
        public InsightsException newException(@Nullable final String responseMessage, int requestId) {
            return new UploadPayloadTooLargeException(responseMessage, this);
        }

        class UploadPayloadTooLargeException extends InsightsException {
            UploadPayloadTooLargeException(@Nullable final String responseMessage, @Nonnull final InsightsFailureType exceptionType) {
                super(responseMessage, exceptionType);
            }
        }
    },
    /**
     * A 401 maps to a non-retryable failure.
     */
    UnauthorizedRequest(401, false) {
        @Nonnull
        @Override
        public Class<? extends InsightsException> getExceptionClass() {
            return UnauthorizedRequestException.class;
        }

        @Nonnull
        @Override
        public InsightsException newException(@Nullable final String responseMessage, int requestId) {
            return new UnauthorizedRequestException(responseMessage, this);
        }

        class UnauthorizedRequestException extends InsightsException {
            UnauthorizedRequestException(@Nullable final String responseMessage, @Nonnull final InsightsFailureType exceptionType) {
                super(responseMessage, exceptionType);
            }
        }
    },
    // Unknown Insights response code exception class, such that Insights failures lacking a known failure type will
    // be grouped together with a common exception class. This will aid in fast diagnosis of unknown failures on the
    // client level.
    UnknownInsightsResponse(-1, false) {
        @Nonnull
        @Override
        public Class<? extends InsightsException> getExceptionClass() {
            return UnknownInsightsException.class;
        }

        // Unlike the known constants, this one keeps the HTTP code argument: for a 503 the
        // exception stores 503, with canRetry false taken from this constant.
        @Nonnull
        @Override
        public UnknownInsightsException newException(@Nullable final String responseMessage, int httpResponseCode) {
            return new UnknownInsightsException(responseMessage, this, httpResponseCode, canRetry());
        }

        class UnknownInsightsException extends InsightsException {
            UnknownInsightsException(@Nullable final String responseMessage, @Nonnull final InsightsFailureType exceptionType,
                                     int httpResponseCode, boolean canRetry) {
                super(responseMessage, exceptionType, httpResponseCode, canRetry);
            }

            // Expose the HTTP code in the reportable string as there is a large combination of possible codes.
            @Nonnull
            @Override
            public String toReportableString() {
                // skipNulls drops null parts, though all three parts here are non-null; a 503
                // yields UnknownInsightsException-HttpStatusCode-503, so each status code reports
                // as a distinct string.
                return Joiner.on("-")
                             .skipNulls()
                             .join(getClass().getSimpleName(), "HttpStatusCode", Integer.toString(mHttpResponseCode));
            }
        }
    };

    private final int mResponseCode;
    private final boolean mCanRetry;

    /**
     * Enum constructors are private by rule; each constant fixes its code and retry flag here, and
     * neither changes afterwards.
     */
    private InsightsFailureType(final int responseCode, final boolean canRetry) {
        mResponseCode = responseCode;
        mCanRetry = canRetry;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public boolean canRetry() {
        return mCanRetry;
    }

    /**
     * Retrieve the exception type corresponding with the supplied response code. If response code doesn't match
     * a known InsightsException, returns {@link #UnknownInsightsResponse}.
     *
     * @param responseCode The response code to retrieve an {@link InsightsFailureType} for.
     * @return The exception type corresponding to the response code
     */
    @Nonnull
    public static InsightsFailureType fromResponseCode(final int responseCode) {
        // A 200 is rejected with IllegalArgumentException because success has no failure type;
        // other 2xx codes are not rejected and fall through to the unknown type.
        Preconditions.checkArgument(responseCode != HttpURLConnection.HTTP_OK, "Cannot get an exception type for success response.");

        // Linear scan in declaration order; 408 returns RequestTimeout on the second step, while
        // 503 matches nothing and reaches the fallback.
        for (final InsightsFailureType failureType : values()) {
            if (failureType.getResponseCode() == responseCode) {
                return failureType;
            }
        }

        return UnknownInsightsResponse;
    }

    /**
     * @return A set of exceptions that can be retried, so callers can easily check against this for retrying failures.
     */
    public static Set<Class<? extends Exception>> getRetryableExceptions() {
        ImmutableSet.Builder<Class<? extends Exception>> builder = ImmutableSet.builder();

        // Checked constant by constant, only RequestTimeout and ReportEventFailure pass canRetry,
        // so the set holds exactly their two exception classes.
        for (final InsightsFailureType failureType : values()) {
            if (failureType.canRetry()) {
                builder.add(failureType.getExceptionClass());
            }
        }

        return builder.build();
    }

    @Nonnull
    public abstract Class<? extends InsightsException> getExceptionClass();

    /**
     * InsightsResponseHandler passes the HTTP status code as the int; only UnknownInsightsResponse
     * uses it.
     */
    @Nonnull
    public abstract InsightsException newException(@Nullable final String responseMessage, int requestId);

    /**
     * Insights exception that can be thrown depending on the result of the service call.
     */
    public abstract static class InsightsException extends Exception implements MetricParameterException {
        /**
         * Set from the constant for known failures, or from the actual status for the unknown
         * type; the four-argument constructor requires it to be non-negative.
         */
        protected final int mHttpResponseCode;
        protected final InsightsFailureType mExceptionType;
        protected final boolean mCanRetry;

        InsightsException(@Nullable final String message, @Nonnull final InsightsFailureType exceptionType) {
            // Delegates to the four-argument constructor with the constant's own code and retry
            // flag. The null check comes first in the argument list, so it runs before
            // exceptionType is dereferenced in the same call.
            this(message, Preconditions.checkNotNull(exceptionType, "exceptionType"), exceptionType.getResponseCode(),
                    exceptionType.canRetry());
        }

        InsightsException(@Nullable final String message, @Nonnull final InsightsFailureType exceptionType,
                          @Nonnegative final int httpResponseCode, boolean canRetry) {
            super(message);
            mExceptionType = Preconditions.checkNotNull(exceptionType, "exceptionType");
            mHttpResponseCode = Preconditions2.checkNonNegative(httpResponseCode, "responseCode");
            mCanRetry = canRetry;
        }

        @Nonnull
        @Override
        public String toReportableString() {
            // The base reportable form is the bare class name, such as BadRequestException, so all
            // failures of one constant report alike.
            return getClass().getSimpleName();
        }
    }
}
