package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.google.common.base.Preconditions;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * An event that indicates a change in whether secondary downloads are allowed.
 */
public class ContentEventSecondaryDownloadEligibilityStateChanged extends ContentEventBase {
    /**
     * Independent flags. mWasSeek describes what caused a suspension, while mIsEligible gives the
     * current state.
     */
    private final boolean mIsEligible;
    private final boolean mWasSeek;
    private final boolean mIsLastCancellation;
    private final Collection<DownloadRequest> mCancelledRequests;

    /**
     * Create a {@link ContentEventSecondaryDownloadEligibilityStateChanged}.
     *
     * @param isEligible If secondary downloads are allowed.
     * @param wasSeek If the suspension of downloads was caused by seek.
     * @param isLastCancellation If current cancellation is last cancellation
     * @param cancelledRequests Cancelled SecondaryDownloadRequests
     * @param content The content the event belongs to.
     * @param sessionType The type of session during which the event occurred.
     */
    public ContentEventSecondaryDownloadEligibilityStateChanged(final boolean isEligible, final boolean wasSeek,
            final boolean isLastCancellation,
            final @Nonnull Collection<DownloadRequest> cancelledRequests,
            final @Nonnull PlayableContent content, final @Nonnull ContentSessionType sessionType) {
        // Content and sessionType are checked before the base constructor sees them, so a null
        // fails with the argument's name.
        super(Preconditions.checkNotNull(content, "content"), Preconditions.checkNotNull(sessionType, "sessionType"));
        mIsEligible = isEligible;
        mWasSeek = wasSeek;
        mIsLastCancellation = isLastCancellation;
        // Stored by reference, not copied. Later changes made by the caller show through
        // getCancelledRequests.
        mCancelledRequests = Preconditions.checkNotNull(cancelledRequests, "cancelledRequests");
    }

    /**
     * @return true if secondary downloads are allowed, false otherwise.
     */
    public boolean areSecondaryDownloadsAllowed() {
        return mIsEligible;
    }

    /**
     * @return true if  the suspension of downloads was caused by seek.
     */
    public boolean stateChangeDueToSeek() {
        return mWasSeek;
    }

    /**
     * @return If current cancellation is last cancellation
     */
    public boolean isLastCancellation() {
        return mIsLastCancellation;
    }

    /**
     * @return All cancelled secondary download requests
     */
    public @Nonnull Collection<DownloadRequest> getCancelledRequests() {
        // Returns the stored collection itself, so a listener can change what other listeners see.
        return mCancelledRequests;
    }
}
