/*
 * Flattens a live ad tracking object into one list of timeline tasks by handing its pieces to
 * three injected converters. Each avail is walked in order: for every ad, its tracking events and
 * then its extensions go to the matching converter, but only those the converter's supports method
 * accepts. When the flag given at construction is set, the whole avail then goes to the ad-break
 * converter. Null input or null lists anywhere give fewer tasks, never a null result.
 */
package com.amazon.avod.ads.api.livetracking.timelinetask;

import com.amazon.avod.ads.api.livetracking.Ads;
import com.amazon.avod.ads.api.livetracking.Avails;
import com.amazon.avod.ads.api.livetracking.Extension;
import com.amazon.avod.ads.api.livetracking.LiveAdTracking;
import com.amazon.avod.ads.api.livetracking.TrackingEvents;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines a class for converting ad tracking data object into timeline tasks.
 */
public class AdTimelineTasksConverter {

    /**
     * Each converter is asked supports before convert, so it may decline items; the ad-break
     * converter has no such check and gets every avail with ads.
     */
    private final TrackingEventTimelineTasksConverter mTrackingEventTimelineTasksConverter;
    private final AdExtensionTimelineTasksConverter mAdExtensionTimelineTasksConverter;
    private final AdBreakTimelineTasksConverter mAdBreakTimelineTasksConverter;
    /**
     * Fixed at construction; when false, the ad-break converter is never called.
     */
    private final boolean mShouldSendAloysiusContentEventForLiveAdBreak;

    public AdTimelineTasksConverter(
            @Nonnull final TrackingEventTimelineTasksConverter trackingEventTimelineTaskConverter,
            @Nonnull final AdExtensionTimelineTasksConverter adExtensionTimelineTaskConverter,
            @Nonnull final AdBreakTimelineTasksConverter adBreakTimelineTasksConverter,
            final boolean shouldSendAloysiusContentEventForLiveAdBreak)
    {
        // All three converters fail fast here with a NullPointerException rather than later during
        // conversion.
        mTrackingEventTimelineTasksConverter = Preconditions.checkNotNull(trackingEventTimelineTaskConverter,
                "trackingEventTimelineTaskConverter can't be null");
        mAdExtensionTimelineTasksConverter = Preconditions.checkNotNull(adExtensionTimelineTaskConverter,
                "adExtensionTimelineTaskConverter can't be null");
        mAdBreakTimelineTasksConverter = Preconditions.checkNotNull(adBreakTimelineTasksConverter, "adBreakTimelineTasksConverter can't be null");
        mShouldSendAloysiusContentEventForLiveAdBreak = shouldSendAloysiusContentEventForLiveAdBreak;
    }

    /**
     * Output order follows input order. Example: one avail with two ads, each having one supported
     * tracking event (one task) and one supported extension (two tasks), flag on and one break
     * task gives [ad1 event, ad1 ext, ad1 ext, ad2 event, ad2 ext, ad2 ext, break], seven tasks.
     */
    @Nonnull
    public List<AdTimelineTask> convert(@Nullable final LiveAdTracking liveAdTracking)
    {
        final List<AdTimelineTask> adTimelineTasks = Lists.newLinkedList();
        // A missing tracking object or avails list yields the empty, still mutable list instead of
        // null.
        if (liveAdTracking == null || liveAdTracking.getAvails() == null) {
            return adTimelineTasks;
        }

        final List<Avails> avails = liveAdTracking.getAvails();
        for (final Avails avail : avails) {
            // An avail without ads is skipped whole, so it also gets no ad-break tasks even when
            // the flag is on.
            if (avail.getAds() == null) {
                continue;
            }
            for (final Ads ads : avail.getAds()) {
                adTimelineTasks.addAll(convertTrackEvents(ads));
                adTimelineTasks.addAll(convertExtensions(ads));
            }
            if (mShouldSendAloysiusContentEventForLiveAdBreak) {
                adTimelineTasks.addAll(convertAdBreaks(avail));
            }
        }

        return adTimelineTasks;
    }

    /**
     * Returns an empty list when the ad has no tracking events; events the converter does not
     * support add nothing.
     */
    private List<AdTimelineTask> convertTrackEvents(final Ads ads) {
        final List<AdTimelineTask> tasks = new ArrayList<>();
        if (ads.getTrackingEvents() == null) {
            return tasks;
        }
        List<TrackingEvents> trackingEvents = ads.getTrackingEvents();

        for (final TrackingEvents trackingEvent : trackingEvents) {
            if(mTrackingEventTimelineTasksConverter.supports(trackingEvent)) {
                tasks.addAll(mTrackingEventTimelineTasksConverter.convert(ads, trackingEvent));
            }
        }
        return tasks;
    }

    /**
     * Same shape as convertTrackEvents, but for extensions and their converter.
     */
    private List<AdTimelineTask> convertExtensions(final Ads ads) {
        final List<AdTimelineTask> tasks = new ArrayList<>();

        if(ads.getExtensions() == null) {
            return tasks;
        }
        List<Extension> adExtensions = ads.getExtensions();

        for (final Extension extension : adExtensions) {
            if(mAdExtensionTimelineTasksConverter.supports(extension)) {
                tasks.addAll(mAdExtensionTimelineTasksConverter.convert(ads, extension));
            }
        }

        return tasks;
    }

    private List<AdTimelineTask> convertAdBreaks(@Nonnull final Avails avail) {
        return mAdBreakTimelineTasksConverter.convert(Preconditions.checkNotNull(avail, "avails"));
    }
}
