package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Wrapper class to convert a long config value between its time unit and nanoseconds
 */
public class TimeConfigurationValue {
    
    /**
     * The stored long is in this unit. Only the conversion below moves between it and nanoseconds.
     */
    private final TimeUnit mTimeUnit;
    private final ConfigurationValue<Long> mLongValue;
    
    /** Constructor to initialize the longValue, and time units */
    public TimeConfigurationValue(final ConfigurationValue<Long> longValue, final TimeUnit timeUnit) {
        mTimeUnit = timeUnit;
        mLongValue = longValue;
    }
    
    /** This returns the long value in nanoseconds */
    public TimeSpan getValue() {
        long value = mLongValue.getValue();
        // TimeUnit.convert saturates at Long.MAX_VALUE or Long.MIN_VALUE on overflow. For example,
        // 1500 with MILLISECONDS becomes 1,500,000,000 ns.
        return new TimeSpan(TimeUnit.NANOSECONDS.convert(value, mTimeUnit));        
    }
    
    /** This updates the long value after converting it from nanoseconds to the set time unit */
    public void updateValue(@Nonnull final TimeSpan newValue) {
        Preconditions.checkNotNull(newValue, "TimeSpan(newValue)");
        long nanosValue = newValue.getTotalNanoSeconds();
        // Conversion truncates toward zero. 1,999,999 ns with MILLISECONDS stores 1, so a round
        // trip can lose the part below one unit.
        long setTimeUnitValue = mTimeUnit.convert(nanosValue, TimeUnit.NANOSECONDS);
        mLongValue.updateValue(setTimeUnitValue);
    }
}
