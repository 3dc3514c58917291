/*
 * Immutable pairing of a Success or Failure status with a free-form message, built by the static
 * factories in the action base classes.
 */
package com.amazon.avod.media.download.plugin.action;

/**
 * Provides action status with human readable feedback.
 */
public class ContentPluginActionResult {
    private final String mMessage;
    private final ResultStatus mStatus;

    /**
     * Creates new action result.
     *
     * @param status action result status
     * @param message result message
     */
    public ContentPluginActionResult(final ResultStatus status, final String message) {
        // Neither argument is checked, so a null status or message is stored as given.
        mMessage = message;
        mStatus = status;
    }

    /**
     * @return human readable message of result
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * @return action result status
     */
    public ResultStatus getStatus() {
        return mStatus;
    }

    /**
     * Action result status.
     */
    public enum ResultStatus {
        /**
         * Only two outcomes exist; there is no partial or retry state.
         */
        Success,
        Failure
    }
}
