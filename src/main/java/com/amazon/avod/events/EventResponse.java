package com.amazon.avod.events;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is the response of processing an event against a service.
 */
public class EventResponse {

    /**
     * Categories passed to forFailure. ServiceCallV2Event uses ServiceCall for network-component
     * errors and Parsing for every other component.
     */
    public static final String FAILURE_CATEGORY_BUILD_REQUEST = "BuildRequest";
    public static final String FAILURE_CATEGORY_EXPIRED = "Expired";
    public static final String FAILURE_CATEGORY_PERSISTENCE = "Persistence";
    public static final String FAILURE_CATEGORY_PARSING = "Parsing";
    public static final String FAILURE_CATEGORY_SERVICE_CALL = "ServiceCall";

    /**
     * Success and skip carry no failure type or category, and every field is final, so the factory
     * methods reuse one shared instance of each.
     */
    private static final EventResponse SUCCESS_RESPONSE = new EventResponse(ResponseCode.SUCCESS, null, null);

    private static final EventResponse SKIPPED_RESPONSE = new EventResponse(ResponseCode.SKIPPED, null, null);

    private final ResponseCode mResponseCode;
    private final FailureType mFailureType;
    private final String mFailureCategory;

    /**
     * Returns {@link EventResponse} indicating a successful event. Do not call this method to
     * indicate success for an ignorable failure.
     */
    @Nonnull
    public static EventResponse forSuccess() {
        return SUCCESS_RESPONSE;
    }

    /**
     * Returns {@link EventResponse} indicating a skipped event due to standard criteria (e.g. no
     * network).
     */
    @Nonnull
    public static EventResponse forSkipped() {
        return SKIPPED_RESPONSE;
    }

    /**
     * Returns {@link EventResponse} indicating a failed event with {@link FailureType} and a
     * category.
     * @param failureType Must be valid.
     * @param failureCategory Must be valid.
     */
    @Nonnull
    public static EventResponse forFailure(@Nonnull final FailureType failureType, @Nonnull final String failureCategory) {
        // Both are required, so a FAILED response always has a type and a category. Only SUCCESS
        // and SKIPPED ones have null failure fields.
        Preconditions.checkNotNull(failureType, "failureType");
        Preconditions.checkNotNull(failureCategory, "failureCategory");
        return new EventResponse(ResponseCode.FAILED, failureType, failureCategory);
    }

    /**
     * Do not use constructor directly. Use helper static methods: {@link #forSuccess()},
     * {@link #forFailure(FailureType, String)}.
     */
    private EventResponse(@Nonnull final ResponseCode responseCode,
            @Nullable final FailureType failureType, @Nullable final String failureCategory) {
        // The response code must be non-null. The failure fields are null for success and skip.
        this.mResponseCode = Preconditions.checkNotNull(responseCode);
        this.mFailureType = failureType;
        this.mFailureCategory = failureCategory;
    }

    /**
     * Get the value of {@link ResponseCode}.
     */
    @Nonnull
    public ResponseCode getResponseCode() {
        return mResponseCode;
    }

    /**
     * Get the value of {@link FailureType}.
     */
    @Nullable
    public FailureType getFailureType() {
        return mFailureType;
    }

    /**
     * Get the value of failure category String.
     */
    @Nullable
    public String getFailureCategory() {
        return mFailureCategory;
    }

    @Override
    public String toString() {
        // omitNullValues drops the failure fields for success and skip, so only the response code
        // is printed, e.g. EventResponse{responseCode=SUCCESS}.
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("responseCode", mResponseCode)
                .add("failureType", mFailureType)
                .add("failureCategory", mFailureCategory).toString();
    }

    /**
     * The value of the outcome of a service call.
     */
    public enum ResponseCode {
        /**
         * Event was processed successfully.
         */
        SUCCESS("Success"),
        /**
         * Event processing failed.
         */
        FAILED("Failure"),
        /**
         * Event processing was skipped.
         */
        SKIPPED("Skip");

        /**
         * Reported string, which differs from the constant name: FAILED gives "Failure" and
         * SKIPPED gives "Skip".
         */
        private final String mValue;

        ResponseCode(final String value) {
            this.mValue = value;
        }

        /**
         * Get the value of {@link ResponseCode}.
         */
        @Nonnull
        public String getValue() {
            return mValue;
        }
    }

    /**
     * The cause of failure.
     */
    public enum FailureType {

        /**
         * A temporary error; the event may be retried.
         */
        RETRIABLE,

        /**
         * An error that should not be retried.
         */
        NON_RETRIABLE
    }

}
