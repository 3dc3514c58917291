package com.amazon.avod.media.playback.reporting.aloysius.util;

import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.playback.PlaybackExperienceController;

import javax.annotation.Nullable;

/**
 * Null-tolerant lookups along the chain player, controller, reporters, diagnostics reporter. A
 * null at any link yields null, so callers must check every result.
 */
public class AloysiusUtil {
    /**
     * Soft requires the {@link PlaybackMediaEventReporters} from the {@link VideoPlayer}.
     * This is a soft require because it returns null if the dependency is not available.
     *
     * @return PlaybackMediaEventReporters from the VideoPlayer if available, null otherwise
     */
    @Nullable
    public static PlaybackMediaEventReporters getMediaEventReporters(@Nullable final VideoPlayer player) {
        if (player == null) {
            return null;
        }

        // The controller may be null; the overload below turns that into a null result.
        final PlaybackExperienceController playbackExperienceController = player.getPlaybackExperienceController();
        return getMediaEventReporters(playbackExperienceController);
    }

    /**
     * Soft requires the {@link PlaybackMediaEventReporters} from the {@link PlaybackExperienceController}.
     * This is a soft requires because it returns null if the dependency is not available.
     *
     * @return PlaybackMediaEventReporters from the PlaybackExperienceController if available, null otherwise
     */
    @Nullable
    public static PlaybackMediaEventReporters getMediaEventReporters(@Nullable final PlaybackExperienceController playbackExperienceController) {
        if (playbackExperienceController == null) {
            return null;
        }

        // Whatever the controller returns, including null, is passed through unchanged.
        return playbackExperienceController.getAloysiusReporter();
    }

    /**
     * Soft requires the {@link AloysiusDiagnosticsReporter} from the {@link VideoPlayer}.
     * This is a soft require because it returns null if the dependency is not available.
     *
     * @return AloysiusDiagnosticsReporter from the VideoPlayer if available, null otherwise
     */
    @Nullable
    public static AloysiusDiagnosticsReporter getAloysiusDiagnosticsReporter(@Nullable final VideoPlayer player) {
        // No null check is needed here, because both chained overloads already accept null input.
        final PlaybackMediaEventReporters mediaEventReporters = getMediaEventReporters(player);

        return getAloysiusDiagnosticsReporter(mediaEventReporters);
    }

    /**
     * Soft requires the {@link AloysiusDiagnosticsReporter} from {@link PlaybackMediaEventReporters}
     * This is a soft require because it returns null if the dependency is not available.
     *
     * @return AloysiusDiagnosticsReporter from the PlaybackMediaEventReporters if it is available, null otherwise
     */
    @Nullable
    public static AloysiusDiagnosticsReporter getAloysiusDiagnosticsReporter(@Nullable final PlaybackMediaEventReporters mediaEventReporters) {
        if (mediaEventReporters == null) {
            return null;
        }

        return mediaEventReporters.getDiagnosticsReporter();
    }

}
