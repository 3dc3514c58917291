package com.amazon.avod.ads.api.livetracking.timelinetask;

/**
 * Defines a task based on a tracking event on the timeline.
 */
public interface AdTimelineTask extends Runnable {

    /**
     * Gets the time when the task should be posted to the timeline.
     *
     * @return start time of the task in milliseconds relative to timeline.
     */
    long getStartTimeInMilliseconds();
}
