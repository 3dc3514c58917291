package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * This class is used to store sample PTS values for audio and video track.
 * It reports the absolute difference delta between these two sample values
 * which is used for A/V Sync debugging.
 */
public class AVSyncDebugReporter
{
    private final PlaybackEventReporter mPlaybackEventReporter;
    /**
     * Null until the first audio sample after construction or flush(); only the first sample's PTS
     * is kept.
     */
    private Long mFirstAudioSamplePtsInNs;
    private Long mFirstVideoSamplePtsInNs;

    public AVSyncDebugReporter(@Nonnull final PlaybackEventReporter playbackEventReporter)
    {
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        mFirstAudioSamplePtsInNs = null;
        mFirstVideoSamplePtsInNs = null;
    }

    public void flush()
    {
        PlayerDLog.devf("RendererDebug: Clearing stored sample pts values");
        mFirstAudioSamplePtsInNs = null;
        mFirstVideoSamplePtsInNs = null;
    }

    /**
     * Update the first audio sample PTS and report the delta with video sample PTS
     * @param audioSamplePtsInNs timestamp of the input sample which has been queued to the renderer
     *
     */
    public void updateFirstAudioSamplePTS(final long audioSamplePtsInNs)
    {
        // Later samples are ignored until flush(), so each side is recorded once and the delta is
        // reported when the second side arrives.
        if (mFirstAudioSamplePtsInNs != null)
        {
            return;
        }
        mFirstAudioSamplePtsInNs = audioSamplePtsInNs;
        reportPTSDelta();
    }

    /**
     * Update the first video sample PTS and report the delta with audio sample PTS
     * @param videoSamplePtsInNs timestamp of the input sample which has been queued to the renderer
     *
     */
    public void updateFirstVideoSamplePTS(final long videoSamplePtsInNs)
    {
        if (mFirstVideoSamplePtsInNs != null)
        {
            return;
        }
        mFirstVideoSamplePtsInNs = videoSamplePtsInNs;
        reportPTSDelta();
    }

    public void reportPTSDelta()
    {
        // Nothing is reported until both audio and video PTS have been recorded.
        if (mFirstAudioSamplePtsInNs == null || mFirstVideoSamplePtsInNs == null)
        {
            return;
        }

        // TimeUnit conversion truncates, e.g. 1,999,999 ns becomes 1 ms, so the reported diff can
        // be off by up to 1 ms.
        final long audioSamplePtsInMs = TimeUnit.MILLISECONDS.convert(mFirstAudioSamplePtsInNs, TimeUnit.NANOSECONDS);
        final long videoSamplePtsInMs = TimeUnit.MILLISECONDS.convert(mFirstVideoSamplePtsInNs, TimeUnit.NANOSECONDS);

        // The absolute value hides which track leads; only the two logged PTS values show the
        // order.
        final long absoluteDiff = Math.abs(audioSamplePtsInMs - videoSamplePtsInMs);
        final String rendererDebugInfo = String.format(Locale.US, "RendererDebug Info AudioSamplePTSInMs:%d, VideoSamplePTSInMs:%d, Diff:%d",
                audioSamplePtsInMs,
                videoSamplePtsInMs,
                absoluteDiff);

        PlayerDLog.logf(rendererDebugInfo);
        mPlaybackEventReporter.reportMetric(QOSEventName.Information.toString(),
                "RendererDebugInformation",
                TimeSpan.fromMilliseconds(absoluteDiff),
                rendererDebugInfo,
                null);
    }
}
