package com.amazon.avod.content.event;

import javax.annotation.Nullable;

/**
 * Event indicating EdgeDeliveryAuthorization has been restarted.
 */
public class EdgeDeliveryAuthorizationRestartEvent {

    private final long mTimeBeforeRestartMillis;
    private final @Nullable String mMessage;

    /**
     * Neither value is checked. The time is in milliseconds and the message may be null.
     */
    public EdgeDeliveryAuthorizationRestartEvent(final long timeBeforeRestartMillis, final @Nullable String message) {
        mTimeBeforeRestartMillis = timeBeforeRestartMillis;
        mMessage = message;
    }

    /**
     * @return Total time before the player is restarted.
     */
    public long getTimeBeforeRestartMillis() {
        return mTimeBeforeRestartMillis;
    }

    /**
     * @return Optional message attached to the event indicating the reason for the restart.
     */
    public @Nullable String getMessage() {
        return mMessage;
    }
}
