package com.amazon.avod.content.smoothstream;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

class FragmentUtils {
    /**
     * Given a {@link  Fragment} and a seek target time, compute which sample
     * is nearest to the seek time. If seek time is beyond the end of the given fragment,
     * then simply the last sample is returned back.
     *
     * @return sample number closest to the seek time.
     */
    public int getSampleNear(final SmoothStreamingURI requestedURI, final Fragment fragment, final long timeNanos) {
        // Defaults to the last sample when the target lies past the fragment's end. An empty
        // fragment yields -1.
        int result = fragment.getSampleCount() - 1;
        // Tracks each sample's end time from the fragment start. The first sample whose end
        // reaches the target is chosen. Example: 2 s samples starting at 10 s with a 13 s target
        // end at 12 s and 14 s, so sample 1 is chosen.
        long time = requestedURI.getPresentationTimeInNanos();

        for (int i = 0; i < fragment.getSampleCount(); i++) {
            final long sampleDuration = fragment.getSampleDuration(i);
            time += TimeSpan.nanosecondsFromTimeScale(sampleDuration, requestedURI.getQualityLevel().getTimeScale());

            if (time >= timeNanos) {
                result = i;
                break;
            }
        }

        return result;
    }

    public long getFragmentDurationInNanoseconds(@Nonnull final SmoothStreamingURI streamingURI, @Nonnull final Fragment fragment) {
        Preconditions.checkNotNull(fragment, "fragment");
        Preconditions.checkNotNull(streamingURI, "uri");

        long result = 0;

        // Durations are summed in timescale ticks and converted to nanoseconds once, at the end.
        for (int i = 0; i < fragment.getSampleCount(); i++) {
            final long sampleDuration = fragment.getSampleDuration(i);
            result += sampleDuration;
        }

        return TimeSpan.nanosecondsFromTimeScale(result, streamingURI.getQualityLevel().getTimeScale());
    }
}
