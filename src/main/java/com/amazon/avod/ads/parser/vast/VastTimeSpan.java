package com.amazon.avod.ads.parser.vast;

import com.amazon.avod.util.DLog;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * A VastTimeSpan represents the time spec as found in the VAST specification
 * Spec 3.0 Duration is an xs:string, but is expected to be specified in HH:MM:SS format (H)HHH:MM:SS.mmm if specifying partial seconds (e.g. 30.5 or 59.9999 are NOT valid values)
 */
public class VastTimeSpan {
    
    /**
     * Capture group indexes in TIME_PATTERN: two-digit hours, minutes and seconds, then optional
     * three-digit milliseconds.
     */
    private static final int HOURS = 1;
    private static final int MINUTES = 2;
    private static final int SECONDS = 3;
    private static final int MILLISECONDS = 4;

    /**
     * NOTE: VAST Duration has no prescribed format and the creation of this pattern is not required 
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("(\\d\\d):([0-5]\\d):([0-5]\\d)\\.?(\\d\\d\\d)?");
    
    /**
     * VastTimeSpan has no setters, so one zero instance can be shared by every caller.
     */
    private static final VastTimeSpan ZERO_TIME_SPAN = new VastTimeSpan(0);

	public static final VastTimeSpan getZeroTimeSpan() {
		return ZERO_TIME_SPAN;
	}

    private final long mMilliseconds;
    
    private VastTimeSpan(final long milliseconds) {
        mMilliseconds = milliseconds;
    }
    
    /**
     * Uses find(), not matches(), so the first HH:MM:SS[.mmm] run anywhere in the text is used.
     * With no match the result is 0 ms. For example, "01:02:03.500" gives 3600000 + 120000 + 3000
     * + 500 = 3723500 ms.
     */
    public static VastTimeSpan parseXmlTime(final String xmlTime) {
        final Matcher m = TIME_PATTERN.matcher(xmlTime);
        long milliSeconds = 0;
        
        if (m.find()) {
            for (int i = 1, groups = m.groupCount(); i <= groups; i++) {
                final long currentTime;
                
                switch (i) {
                case HOURS: {
                    currentTime = getTimeMilliseconds(TimeUnit.HOURS, m.group(i));
                    break;
                }
                case MINUTES: {
                    currentTime = getTimeMilliseconds(TimeUnit.MINUTES, m.group(i));
                    break;
                }
                case SECONDS: {
                    currentTime = getTimeMilliseconds(TimeUnit.SECONDS, m.group(i));
                    break;
                }
                case MILLISECONDS: {
                    // Milliseconds are optional. Skipping null keeps Integer.parseInt from
                    // receiving null.
                    if (m.group(i) == null) {
                        continue;
                    }
                    currentTime = getTimeMilliseconds(TimeUnit.MILLISECONDS, m.group(i));
                    break;
                }
                // Reached only if the pattern gains more groups. Such groups are logged and left
                // out of the total.
                default: {
                    DLog.warnf("Unexpected group [%d] in VastTimeSpan matcher, ignoring.", i);
                    continue;
                }
                }
                
                milliSeconds += currentTime;
            }
        }
        
        return new VastTimeSpan(milliSeconds);
    }
    
    /**
     * Truncates toward zero, so 3723500 ms gives 3723 seconds.
     */
    public long getTotalSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(mMilliseconds);
    }

    public long getTotalMilliseconds() {
        return mMilliseconds;
    }

    @Override
    public String toString() {
        // Hours are not wrapped at a day. For example, 3723500 ms prints "01:02:03.500".
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", 
                TimeUnit.MILLISECONDS.toHours(mMilliseconds),
                TimeUnit.MILLISECONDS.toMinutes(mMilliseconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(mMilliseconds) % TimeUnit.MINUTES.toSeconds(1),
                mMilliseconds % TimeUnit.SECONDS.toMillis(1));
    }
    
    /**
     * The pattern guarantees the value is two or three digits, so the parse cannot fail here.
     */
    private static long getTimeMilliseconds(final TimeUnit timeUnit, final String value) {
        //TODO use a more robust parsing mechanism?
        return timeUnit.toMillis(Integer.parseInt(value));
    }

    /**
     * A method to construct a VastTimeSpan object from a provided long value of total milliseconds
     */
    public static @Nonnull VastTimeSpan buildVastTimeSpanFromMilliSeconds(final long millisecondsTotal) {
        return new VastTimeSpan(millisecondsTotal);
    }
}
