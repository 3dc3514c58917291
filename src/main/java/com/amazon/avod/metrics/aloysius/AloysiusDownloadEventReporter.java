package com.amazon.avod.metrics.aloysius;

import com.amazon.avod.media.events.MediaEventReporter;

import javax.annotation.Nonnull;

/**
 * Base class which defines the methods needed to report an Aloysius download event.
 */
public abstract class AloysiusDownloadEventReporter implements MediaEventReporter {
    /**
     * A variety of download actions which can be reported via Aloysius metrics.
     */
    public static enum Action {
        /**
         * Nested enums are implicitly static, so the static modifier here changes nothing. Callers
         * reach these values as AloysiusDownloadEventReporter.Action.
         */
        Queue,
        Start,
        Update,
        Stop,
        Complete,
        Error,
        Delete,
        Disable;
    }

    /**
     * The minimum number of download event updates Aloysius may receive.
     */
    public static final int MINIMUM_UPDATE_OFFSET = 25;

    /**
     * Report a download event.
     *
     * @param action to be reported
     * @param httpCode of the event
     * @param downloadTaskId of the event
     */
    public abstract void reportDownloadEvent(@Nonnull final Action action, final int httpCode,
            @Nonnull final String downloadTaskId);
}
