/*
 * Records a change to the video resolution cap or forced resolution, holding the band before and
 * after the change plus a label. getReportNote turns these into a readable note: the label selects
 * cap or force wording, and the target band decides whether the note says the setting was switched
 * off. All three constructor values are required and checked for null.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.media.VideoResolution.ResolutionBand;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Represents a change to the video resolution cap or forced resolution.
 */
public class VideoResolutionSettingEvent {
    private final ResolutionBand mCurrentResolution;
    private final ResolutionBand mTargetResolution;
    private final String mEventLabel;

    /**
     * Create a VideoResolutionSettingEvent associated with the motivating resolution band and a label.
     *
     * @param currentResolution Current resolution band
     * @param targetResolution Target resolution band
     * @param eventLabel A descriptive label for the event
     */
    public VideoResolutionSettingEvent(
            @Nonnull final ResolutionBand currentResolution,
            @Nonnull final ResolutionBand targetResolution,
            @Nonnull final String eventLabel) {
        this.mCurrentResolution = Preconditions.checkNotNull(currentResolution, "currentResolution");
        this.mTargetResolution = Preconditions.checkNotNull(targetResolution, "targetResolution");
        this.mEventLabel = Preconditions.checkNotNull(eventLabel, "eventLabel");
    }

    @Nonnull
    public String getEventLabel() {
        return mEventLabel;
    }

    @Nonnull
    public String getReportNote() {
        // Only the exact, case-sensitive label "VideoResolutionCap" selects cap wording; any other
        // label is treated as a forced resolution change.
        final boolean isCapperChange = mEventLabel.equals("VideoResolutionCap");

        if (isCapperChange) {
            return generateReportNoteForCapChange(mTargetResolution);
        }

        return generateReportNoteForForceChange(mTargetResolution);
    }

    @Nonnull
    private String generateReportNoteForCapChange(@Nonnull final ResolutionBand targetResolution) {
        // An UNKNOWN target means the cap was removed, so only the previous band is named; e.g.
        // label VideoResolutionCap with target UNKNOWN gives "The user turned off the resolution
        // cap from X", where X is the current band's reportable string.
        if (targetResolution == ResolutionBand.UNKNOWN) {
            return String.format(Locale.US, "The user turned off the resolution cap from %s",
                    mCurrentResolution.toReportableString());
        } else {
            return String.format(Locale.US, "The user cap the ResolutionBand from %s to %s",
                    mCurrentResolution.toReportableString(), targetResolution.toReportableString());
        }
    }

    @Nonnull
    private String generateReportNoteForForceChange(@Nonnull final ResolutionBand targetResolution) {
        // Same UNKNOWN rule as the cap note, using the force wording.
        if (targetResolution == ResolutionBand.UNKNOWN) {
            return String.format(Locale.US, "The user turned off the resolution force from %s",
                    mCurrentResolution.toReportableString());
        } else {
            return String.format(Locale.US, "The user forced the ResolutionBand from %s to %s",
                    mCurrentResolution.toReportableString(), targetResolution.toReportableString());
        }
    }
}
