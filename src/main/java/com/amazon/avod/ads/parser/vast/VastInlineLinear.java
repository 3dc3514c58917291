package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to hold Vast Inline Linear data. Instances of this class are immutable.
 */
public class VastInlineLinear extends VastWrapperLinear {
    private final VastOffset mSkipOffset;
    private final VastTimeSpan mDuration;
    private final VastAdParameters mAdParameters;
    private final List<VastMediaFile> mMediaFiles;

    /**
     * Constructor.
     * 
     * @param icons can be {@code null}
     * @param trackingEvents can be {@code null}
     * @param videoClicks can be {@code null}
     * @param skipOffset can be {@code null}
     * @param duration must not be {@code null}
     * @param adParameters can be {@code null}
     * @param mediaFiles can be {@code null}
     */
    public VastInlineLinear(
            @Nullable final List<VastIcon> icons,
            @Nullable final List<VastTracking> trackingEvents,
            @Nullable final VastVideoClicks videoClicks,
            @Nullable final VastOffset skipOffset,
            @Nonnull final VastTimeSpan duration,
            @Nullable final VastAdParameters adParameters,
            @Nullable final List<VastMediaFile> mediaFiles) {
        // Java runs the superclass constructor first. A null duration therefore fails only after
        // super has run.
        super(icons, trackingEvents, videoClicks);
        mSkipOffset = skipOffset;
        // A null duration throws NullPointerException with the message "duration". Every other
        // argument may be null.
        mDuration = Preconditions.checkNotNull(duration, "duration");
        mAdParameters = adParameters;
        mMediaFiles = mediaFiles;
    }

    @Nullable
    public VastOffset getSkipOffset() {
        return mSkipOffset;
    }

    /**
     * Never null, because the constructor checks it.
     */
    @Nonnull
    public VastTimeSpan getDuration() {
        return mDuration;
    }

    @Nullable
    public VastAdParameters getAdParameters() {
        return mAdParameters;
    }

    @Nullable
    public List<VastMediaFile> getMediaFiles() {
        return mMediaFiles;
    }

}
