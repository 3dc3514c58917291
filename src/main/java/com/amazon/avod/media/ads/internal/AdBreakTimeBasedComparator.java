/*
 * Sorts ad breaks by ascending start time. The shared INSTANCE holds no state, so one object can
 * serve every caller.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.AdBreak;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This comparator sorts ad breaks by start time.
 */
public class AdBreakTimeBasedComparator implements Comparator<AdBreak>, Serializable {

    private static final long serialVersionUID = -7828790436276543490L;

    /**
     * Singleton instance.
     */
    public static final AdBreakTimeBasedComparator INSTANCE = new AdBreakTimeBasedComparator();

    @Override
    public int compare(final AdBreak ad1, final AdBreak ad2) {
        // Breaks with equal start times compare as zero, so a stable sort such as Collections.sort
        // keeps them in input order.
        return ad1.getStartTime().compareTo(ad2.getStartTime());
    }
}
