package com.amazon.avod.playback;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 *
 * Type of buffer type for which buffering metrics are required.
 */
public enum BufferType implements MetricParameter
{
    Video,
    Audio;

    @Override
    @Nonnull
    public String toReportableString()
    {
        // Reported values equal the constant names, so renaming a constant changes the reported
        // metric values.
        return name();
    }

    /**
     * Evaluates the input value and returns a {@link BufferType}
     * @param value name of the buffer type; anything other than "Video" (case-insensitive) yields {@link #Audio}
     * @return an instance of {@link BufferType}
     */
    @Nonnull
    public static BufferType forValue(@Nonnull final String value)
    {
        Preconditions.checkNotNull(value, "value");
        if (Video.toString().equalsIgnoreCase(value))
        {
            return Video;
        }
        return Audio;
    }
}
