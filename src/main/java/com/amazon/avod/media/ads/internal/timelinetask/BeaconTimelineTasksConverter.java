/*
 * Turns one live ad's tracking event into beacon tasks for the ad timeline. supports() accepts an
 * event only when its type is in the configured set of live tracking event types. convert() builds
 * one Beacon per beacon URL, all sharing the event's start time, event type and ad id. It then
 * wraps each Beacon in a BeaconTimelineTask that passes it to the shared sender when run.
 */
package com.amazon.avod.media.ads.internal.timelinetask;

import androidx.core.util.Consumer;

import com.amazon.avod.ads.api.Beacon;
import com.amazon.avod.ads.api.livetracking.Ads;
import com.amazon.avod.ads.api.livetracking.BeaconUrls;
import com.amazon.avod.ads.api.livetracking.TrackingEvents;
import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTask;
import com.amazon.avod.ads.api.livetracking.timelinetask.TrackingEventTimelineTasksConverter;
import com.amazon.avod.ads.config.AdsConfig;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastOffset;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * For live ad playback, converts Beacons produced from {@link com.amazon.avod.ads.api.livetracking.TrackingEvents}
 * to {@link BeaconTimelineTask}s that are scheduled and executed at specific time of the ad playback.
 */
public class BeaconTimelineTasksConverter implements TrackingEventTimelineTasksConverter {
    /**
     * Read once from AdsConfig at construction; when it is null, no event type is supported.
     */
    private final Set<String> mSupportedLiveAdTrackingEvents;
    private final AdHttpClient mAdHttpClient;
    private final Consumer<Beacon> mBeaconSender;

    public BeaconTimelineTasksConverter(@Nonnull final AdHttpClient adHttpClient, final Consumer<Beacon> beaconSender) {
        mSupportedLiveAdTrackingEvents = AdsConfig.getInstance().getLiveSupportedAdTrackingEvents();
        mAdHttpClient = Preconditions.checkNotNull(adHttpClient, "adHttpClient can't be null");
        mBeaconSender = Preconditions.checkNotNull(beaconSender, "beaconSender can't be null");
    }

    @Override
    public boolean supports(final TrackingEvents trackingEvents) {
        // The null check comes first so a missing config set makes every event unsupported instead
        // of throwing.
        return mSupportedLiveAdTrackingEvents != null &&
                mSupportedLiveAdTrackingEvents.contains(trackingEvents.getEventType());
    }

    @Override
    public List<AdTimelineTask> convert(final Ads ad, final TrackingEvents trackingEvents) {
        // A null event type falls back to the name of unSpecifiedLiveAdTrackingEvent, so
        // Enum.valueOf below never receives a null name.
        final List<Beacon> beacons = constructBeacons(
                trackingEvents.getStartTimeInMilliseconds(),
                trackingEvents.getEventType() == null ? VastTrackingEventType.unSpecifiedLiveAdTrackingEvent.name()
                        : trackingEvents.getEventType(),
                trackingEvents.getBeaconUrls(),
                mAdHttpClient,
                ad.getAdId());

        // Tasks follow the order of the built beacons, one task per beacon; the list is empty when
        // no URL produced a beacon.
        final List<AdTimelineTask> beaconTimelineTasks = new ArrayList<>();
        for (final Beacon beacon : beacons) {
            beaconTimelineTasks.add(new BeaconTimelineTask(beacon, mBeaconSender));
        }

        return beaconTimelineTasks;
    }

    /**
     * Derived {@link Beacon} is used for serializing beacon events and firing tracking-url.
     */
    @Nonnull
    private List<Beacon> constructBeacons(final long startTimeInMilliseconds,
                                          final String eventType,
                                          @Nullable final List<BeaconUrls> beaconUrls,
                                          @Nonnull final AdHttpClient adHttpClient,
                                          final String adId) {
        Preconditions.checkNotNull(adHttpClient, "adHttpClient");
        final List<Beacon> beacons = Lists.newLinkedList();
        // A null URL list yields an empty beacon list rather than an error.
        if (beaconUrls != null) {
            for (final BeaconUrls beaconUrl : beaconUrls) {
                try {
                    final URI uri = URI.create(beaconUrl.getUrl());
                    // For an event type that is not a VastTrackingEventType constant, valueOf
                    // throws IllegalArgumentException, caught below like a bad URI, so every URL
                    // of that event is skipped.
                    final VastTrackingEventType vastTrackingEventType = Enum.valueOf(VastTrackingEventType.class, eventType);
                    // Every beacon from one event gets the same offset, which BeaconTimelineTask
                    // reads back as its start time; for example, a start of 15000 ms schedules all
                    // of the event's beacons at 15000 ms.
                    final VastOffset vastOffset = VastOffset.createVastOffset(VastTimeSpan.buildVastTimeSpanFromMilliSeconds(startTimeInMilliseconds));

                    final VastTracking vastTracking = new VastTracking(vastTrackingEventType, vastOffset, uri, adId);
                    beacons.add(new Beacon(vastTracking, adHttpClient));
                } catch (IllegalArgumentException e) {
                    // if URI is malformed, don't try to fire the beacon.
                    PlayerDLog.exceptionf(e, "cant construct live beacons for a malformed URI");
                }
            }
        }

        return beacons;
    }
}
