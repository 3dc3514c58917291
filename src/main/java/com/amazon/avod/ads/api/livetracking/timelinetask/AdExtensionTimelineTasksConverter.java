package com.amazon.avod.ads.api.livetracking.timelinetask;

import com.amazon.avod.ads.api.livetracking.Ads;
import com.amazon.avod.ads.api.livetracking.Extension;

import java.util.List;

/**
 * Defines an interface for converting {@link com.amazon.avod.ads.api.livetracking.Extension} of
 * {@link com.amazon.avod.ads.api.livetracking.Ads} into timeline tasks.
 */
public interface AdExtensionTimelineTasksConverter {

    /**
     * AdTimelineTasksConverter calls convert only for extensions for which this returns true; all
     * other extensions are dropped.
     */
    boolean supports(Extension extension);

    List<AdTimelineTask> convert(Ads ads, Extension extension);
}
