package com.amazon.avod.ads.api.livetracking.timelinetask;

import com.amazon.avod.ads.api.livetracking.Ads;
import com.amazon.avod.ads.api.livetracking.TrackingEvents;

import java.util.List;

/**
 * Defines an interface for converting {@link TrackingEvents} of {@link Ads}
 * into timeline tasks.
 */
public interface TrackingEventTimelineTasksConverter {

    /**
     * AdTimelineTasksConverter calls convert only for events for which this returns true.
     */
    boolean supports(TrackingEvents trackingEvent);

    List<AdTimelineTask> convert(Ads ads, TrackingEvents trackingEvent);
}
