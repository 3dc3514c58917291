package com.amazon.avod.ads.parser.vast;

/**
 * Kinds of offset held by VastOffset. START, END and POSITION correspond to the "start", "end" and
 * "#n" forms read by VastOffset.parseXmlString.
 */
public enum VastOffsetType {
    /**
     * An offset of percentage types will represent the percent of the video 
     * played or the viewable percent of the non-linear 
     */
    PERCENT,
    /**
     * An offset of time span represents that amount of time since the start
     * of the video content (offline) or start of the time window since the 
     * parent tracking event occurred
     */
    TIME_SPAN,
    /**
     * An offset of type position represents a inclusive absolute position 
     * within the current list
     */
    POSITION,
    /**
     * An offset of type start identifies, the start of event window for the 
     * parent tracking event
     */
    START,
    /**
     * An offset of type end identifies, the end of event window for the
     * parent tracking event
     */
    END;
}
