/*
 * Describes where ad logic applies: a percentage, a list position, a time span, or the start or
 * end of a window. parseXmlString turns the text form into one of these, and toString writes it
 * back. Only the field that matches the type carries a value, and the others keep their defaults.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A VastOffset represents one or more types of offsets that can be used to define the location of certain ad
 * logic.  Type will embody both XML spec types (e.g. timeSpan and percent) as well as additional indicators for
 * offsets like position, start, and end.
 */
public class VastOffset {

    private final VastOffsetType mType;
    /**
     * Percent is stored as a fraction, so 50% is held as 0.5.
     */
    private float mPercent;
    private int mPosition;
    private VastTimeSpan mTimeSpan;
    
    /**
     * Used for START and END. Percent and position stay zero, and the time span stays null.
     */
    public VastOffset(final @Nonnull VastOffsetType type) {
        mType = Preconditions.checkNotNull(type);
    }
    
    public VastOffset(final @Nonnull VastTimeSpan timeSpan) {
        mType = VastOffsetType.TIME_SPAN;
        mTimeSpan = Preconditions.checkNotNull(timeSpan);
    }
    
    public VastOffset(final float percent) {
        mType = VastOffsetType.PERCENT;
        mPercent = percent;
    }
    
    public VastOffset(final int position) {
        mType = VastOffsetType.POSITION;
        mPosition = position;
    }
    
    public static @Nonnull VastOffset parseXmlString(final @Nonnull String offset) {
        Preconditions.checkNotNull(offset);
        
        // Order matters here: the percent suffix is checked first, then the start and end
        // keywords, then a leading hash. Any other text is read as a time span.
        if (offset.endsWith("%")) {
            // Drops the trailing sign and divides by 100, so 12.5% becomes 0.125. Text before the
            // sign that is not a number throws NumberFormatException.
            final float percentValue = Float.parseFloat(offset.substring(0, offset.length() - 1)) / 100;
            return new VastOffset(percentValue);
        } else if (offset.equals("start")) {
            return new VastOffset(VastOffsetType.START);
        } else if (offset.equals("end")) {
            return new VastOffset(VastOffsetType.END);
        } else if (offset.startsWith("#")) {
            // #3 gives position 3. A non-integer after the hash throws NumberFormatException.
            final int position = Integer.parseInt(offset.substring(1));
            return new VastOffset(position);
        } else {
            return new VastOffset(VastTimeSpan.parseXmlTime(offset));
        }
    }

    public static @Nonnull VastOffset createVastOffset(final @Nonnull VastTimeSpan timeSpan) {
        Preconditions.checkNotNull(timeSpan, "timeSpan");

        return new VastOffset(timeSpan);
    }
    
    public @Nonnull VastOffsetType getOffsetType() {
        return mType;
    }
    
    public @Nullable VastTimeSpan getTimeSpan() {
        return mTimeSpan;
    }
    
    public float getPercentage() {
        return mPercent;
    }
    
    public int getPosition() {
        return mPosition;
    }
    
    @Override
    public String toString() {
        if (mType.equals(VastOffsetType.START)) {
            return "start";
        } else if (mType.equals(VastOffsetType.END)) {
            return "end";
        } else if (mType.equals(VastOffsetType.POSITION)) {
            return String.format(Locale.US, "#%d", mPosition);
        } else if (mType.equals(VastOffsetType.PERCENT)) {
            // Multiplies back by 100 and prints three decimals, so 0.125 prints as 12.500%.
            // Locale.US keeps the decimal separator a dot.
            return String.format(Locale.US, "%.3f%%", mPercent * 100);
        } else {
            return mTimeSpan.toString();
        }
    }
}
