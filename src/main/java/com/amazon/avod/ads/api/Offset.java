package com.amazon.avod.ads.api;

import com.amazon.avod.ads.parser.vast.VastOffset;
import com.amazon.avod.ads.parser.vast.VastOffsetType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object containing information about an offset in the play-time for a creative.
 * There are multiple ways to specify an offset.
 */
public class Offset {

    /**
     * The type of this offset.
     */
    private final VastOffsetType mType;

    /**
     * The duration of time from the start of the creative when the tracking event should occur. For type TIME_SPAN only.
     */
    private final Duration mDuration;

    /**
     * A percentage is a number in the form of a percentage, or followed by a percent sign, that defines an
     * offset specified as the percent length of the on-screen presentation of the creative.
     * For type PERCENT only.
     */
    private final float mPercent;

    /**
     * The position of an element in a multi-position playlist.
     */
    private final int mPosition;

    /**
     * Constructor with VastOffset.
     *
     * @param vastOffset An VastOffset.
     */
    public Offset(@Nonnull final VastOffset vastOffset) {
        // A Duration is built only when the VastOffset has a time span. Percentage and position
        // are copied whatever the offset type is.
        this(vastOffset.getOffsetType(),
                vastOffset.getTimeSpan() != null ? new Duration(vastOffset.getTimeSpan()) : null,
                vastOffset.getPercentage(),
                vastOffset.getPosition());
    }

    /**
     * Constructor with duration and no percentage.
     *
     * @param duration The offset duration.
     */
    public Offset(@Nullable final Duration duration) {
        // The duration may be null, and getDuration(long) on this TIME_SPAN offset then returns
        // null.
        this(VastOffsetType.TIME_SPAN, duration, 0, 0);
    }

    /**
     * Constructor with percentage and no duration.
     *
     * @param percentage The offset percentage.
     */
    public Offset(final float percentage) {
        // getDuration(long) multiplies the total length by this value directly; for example 0.25
        // with 60000 ms gives 15000 ms.
        this(VastOffsetType.PERCENT, null, percentage, 0);
    }

    /**
     * Constructor with type only; no duration, percentage or position.
     *
     * @param type The offset type.
     */
    public Offset(@Nonnull final VastOffsetType type) {
        // Carries no duration or percentage, so getDuration(long) gives a useful result only when
        // the type is START or END.
        this(type, null, 0, 0);
    }

    /**
     * Constructor.
     *
     * @param type The offset type.
     * @param duration The offset duration. Only for type TIME_SPAN.
     * @param percentage The offset percentage. Only for type PERCENT.
     * @param position The offset position for a multi-position playlist.
     */
    private Offset(@Nonnull final VastOffsetType type,
                   @Nullable final Duration duration,
                   final float percentage,
                   final int position) {
        mType = type;
        mDuration = duration;
        mPercent = percentage;
        mPosition = position;
    }

    /**
     * Gets the type of this offset.
     *
     * @return The type of this offset.
     */
    public VastOffsetType getType() {
        return mType;
    }

    /**
     * Gets the duration of this offset relative to the given total length.
     *
     * @param totalMilliseconds The total length, in milliseconds.
     * @return The duration of this offset. Throws an exception for types other than
     * START, TIME_SPAN, PERCENT and END.
     */
    @Nullable
    public Duration getDuration(final long totalMilliseconds) {
        // START and END ignore the stored duration, and TIME_SPAN ignores totalMilliseconds. Every
        // other type throws IllegalStateException.
        switch (mType) {
            case START:
                return new Duration(0);
            case TIME_SPAN:
                return getDuration();
            case PERCENT:
                // The cast truncates toward zero: 0.3333 of 1000 ms is 333.3, which becomes 333
                // ms.
                return new Duration((long) (totalMilliseconds * mPercent));
            case END:
                return new Duration(totalMilliseconds);
            default:
                throw new IllegalStateException("getDuration() cannot be done for Offset types other than START, TIME_SPAN, PERCENT, and END.");
        }
    }

    /**
     * Gets the duration of this offset. For types TIME_SPAN only.
     *
     * @return The {@link #mDuration}. May be null.
     */
    @Nullable
    public Duration getDuration() {
        return mDuration;
    }

    /**
     * Gets the percentage.
     *
     * @return The percentage. 0 unless this offset is type PERCENT or built from a VastOffset.
     */
    public double getPercent() {
        // The stored float is widened to double, which can expose float rounding; for example 0.1f
        // reads back as 0.10000000149011612.
        return mPercent;
    }

    /**
     * Gets the position.
     *
     * @return The position.
     */
    public int getPosition() {
        return mPosition;
    }
}
