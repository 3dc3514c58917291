package com.amazon.avod.media.ads.internal.timelinetask;

import androidx.core.util.Consumer;

import com.amazon.avod.ads.api.Beacon;
import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTask;

/**
 * Represents a Beacon timeline task to send live tracking beacon events at the specified times.
 */
public class BeaconTimelineTask implements AdTimelineTask {
    private final Beacon mBeacon;
    private final Consumer<Beacon> mBeaconSender;

    /**
     * @param beacon de-serialized beacon for the given event.
     * @param beaconSender sender used to send the beacon.
     */
    public BeaconTimelineTask(final Beacon beacon, final Consumer<Beacon> beaconSender) {
        mBeacon = beacon;
        mBeaconSender = beaconSender;
    }

    @Override
    public long getStartTimeInMilliseconds() {
        // For example, a beacon offset of 5 s schedules the task at 5000 ms.
        return mBeacon.getOffset().getDuration().getTotalMilliseconds();
    }

    @Override
    public void run() {
        // Each run sends the beacon once through the shared sender.
        mBeaconSender.accept(mBeacon);
    }
}
