/*
 * Pivot that combines a MIME type, a codec availability code and an optional exception into one
 * colon-separated reportable string. The type and code are required at construction; the exception
 * only adds its simple class name as a third field.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.media.playback.support.MediaCodecAvailabilityCode;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MediaCodecAvailabilityPivot implements MetricParameter {

    private final String mMimeType;
    private final MediaCodecAvailabilityCode mAvailabilityCode;
    private final Exception mException;

    public MediaCodecAvailabilityPivot(@Nonnull final String mimeType,
                                       @Nonnull final MediaCodecAvailabilityCode availabilityCode,
                                       @Nullable final Exception exception) {
        this.mMimeType = Preconditions.checkNotNull(mimeType, "codec");
        this.mAvailabilityCode = Preconditions.checkNotNull(availabilityCode, "availabilityCode");
        this.mException = exception;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        // With an exception there are three fields, e.g. "video/avc", code X and an
        // IllegalStateException give "video/avc:X:IllegalStateException"; the exception message is
        // left out.
        if (mException != null) {
            return String.format(Locale.US, "%s:%s:%s", mMimeType, mAvailabilityCode, mException.getClass().getSimpleName());
        }

        // Without an exception only two fields appear, with the code rendered through its
        // toString, e.g. "video/avc:X".
        return String.format(Locale.US, "%s:%s", mMimeType, mAvailabilityCode);
    }
}
