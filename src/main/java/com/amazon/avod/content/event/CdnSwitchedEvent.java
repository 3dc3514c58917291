package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.FailoverMode;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An event indicating a switch from one content url to another.
 */
public class CdnSwitchedEvent {
    /**
     * Every field except the rule id is checked non-null in the constructor, so those getters
     * never return null.
     */
    private final ContentUrl mOldContentUrl;
    private final ContentUrl mNewContentUrl;
    private final TimeSpan mEventTimeStamp;
    private final ContentException mFailureCause;
    private final FailoverType mFailoverType;
    private final FailoverMode mFailoverMode;
    private final String mFailoverRuleId;

    /**
     * Create a new {@link CdnSwitchedEvent}.
     *
     * @param oldCdnUrl The Url currently being used, before switching to the new one.
     * @param newCdnUrl The Url after switching.
     * @param eventTimeStamp TimeStamp when the switch is desired.
     * @param failureCause An exception describing the error.
     * @param failoverType The type of failover.
     * @param failoverMode The mode of failover.
     * @param failoverRuleId (optional) The identifier for the failover rule, if any, responsible for the failover.
     */
    public CdnSwitchedEvent(final @Nonnull ContentUrl oldCdnUrl, final @Nonnull ContentUrl newCdnUrl,
            final @Nonnull TimeSpan eventTimeStamp, final @Nonnull ContentException failureCause,
            final @Nonnull FailoverType failoverType, final @Nonnull FailoverMode failoverMode,
            final @Nullable String failoverRuleId) {
        // Each check throws NullPointerException naming the argument. A bad event therefore fails
        // when it is created, not when a listener reads it.
        mOldContentUrl = Preconditions.checkNotNull(oldCdnUrl, "oldContentUrl");
        mNewContentUrl = Preconditions.checkNotNull(newCdnUrl, "newContentUrl");
        mEventTimeStamp = Preconditions.checkNotNull(eventTimeStamp, "presentationTime");
        mFailureCause = Preconditions.checkNotNull(failureCause, "failureCause");
        mFailoverType = Preconditions.checkNotNull(failoverType, "failoverType");
        mFailoverMode = Preconditions.checkNotNull(failoverMode, "failoverMode");
        // Optional. Null means no failover rule caused the switch.
        mFailoverRuleId = failoverRuleId;
    }

    /**
     * @return The url currently being used, before switching to the new one.
     */
    public @Nonnull
    ContentUrl getOldContentUrl() {
        return mOldContentUrl;
    }

    /**
     * @return The url after switching to the new one.
     */
    public @Nonnull
    ContentUrl getNewContentUrl() {
        return mNewContentUrl;
    }

    /**
     * @return Timestamp  when the switch is desired.
     */
    public @Nonnull
    TimeSpan getEventTimeStamp() {
        // This is the time the caller passed in. The event takes no clock reading of its own.
        return mEventTimeStamp;
    }

    /**
     * @return An exception describing the error.
     */
    public @Nonnull
    ContentException getFailureCause() {
        return mFailureCause;
    }

    /**
     * @return Type of failover.
     */
    public @Nonnull FailoverType getFailoverType() {
        return mFailoverType;
    }

    /**
     * @return Mode of failover.
     */
    public @Nonnull FailoverMode getFailoverMode() {
        return mFailoverMode;
    }

    /**
     * @return The identifier for the failover rule, if any, responsible for the failover.
     */
    public @Nullable String getFailoverRuleId() {
        return mFailoverRuleId;
    }

}
