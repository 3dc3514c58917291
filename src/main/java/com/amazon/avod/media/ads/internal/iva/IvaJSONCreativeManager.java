/*
 * Records preload data (a VAST extension, a start time and a duration in milliseconds) per ad id,
 * and notifies registered native-event listeners when a single current ad starts and ends.
 * preloadCreative only stores data. startCreative ends any other current ad, then claims the
 * current slot with compareAndSet and sends a start event. endCreative sends an end event only for
 * the current id and always drops that id's data. Times stay in milliseconds throughout.
 */
package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.api.ivanative.IvaNativeEventEndInfo;
import com.amazon.avod.ads.api.ivanative.IvaNativeEventStartInfo;
import com.amazon.avod.ads.api.live.IvaLiveAdMetadata;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaInteractiveCreativeFramework;
import com.amazon.avod.media.playback.internal.listener.IvaNativeEventListenerSet;
import com.amazon.avod.playback.iva.IvaNativeEventListener;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * Manages the lifecycle of IvaJSONCreative objects, for example handling the
 * preloading or unloading of Creatives for the next ad in a stream.
 */
public class IvaJSONCreativeManager implements IvaCreativeManagerBase {

    // Holds the ad that is currently being played back
    protected final AtomicReference<String> mCurrentLiveAdId = new AtomicReference<>();

    /**
     * Keyed by ad id; a repeated preload replaces the earlier data, and start, end, update and
     * getters all read from here.
     */
    protected final Map<String, IvaCreativePreloadData> mIvaCreativeDataMap
            = new ConcurrentHashMap<>();

    private final IvaNativeEventListenerSet mIVANativeEventListenerSet
            = new IvaNativeEventListenerSet();

    public IvaJSONCreativeManager() { }

    /**
     * A null listener throws NullPointerException before the set is changed.
     */
    public void addListener(@Nonnull final IvaNativeEventListener listener) {
    	Preconditions.checkNotNull(listener, "listener can't be null");
    	mIVANativeEventListenerSet.addListener(listener);
    }

    public void removeListener(@Nonnull final IvaNativeEventListener listener) {
    	Preconditions.checkNotNull(listener, "listener can't be null");
    	mIVANativeEventListenerSet.removeListener(listener);
    }

    @Override
    public boolean preloadCreative(final @Nonnull String adId, final @Nonnull IvaVastExtension ivaVastExtension,
                                   long startTime, long creativeDuration) {
        Preconditions.checkNotNull(adId, "adId can't be null");
        Preconditions.checkNotNull(ivaVastExtension, "ivaVastExtension can't be null");
        PlayerDLog.devf("IvaJSONCreativeManager.preloadCreative: Create IVACreative with params adId: %s", adId);

        // Always returns true, overwriting any data already stored for the same id.
        mIvaCreativeDataMap.put(adId, new IvaCreativePreloadData(ivaVastExtension, startTime, creativeDuration));
        return true;
    }

    @Override
    public boolean startCreative(final @Nonnull String adId) {
        Preconditions.checkNotNull(adId, "adId can't be null");

        final String currentAdId = mCurrentLiveAdId.get();

        // A null current id never equals adId, so this only stops a restart of the ad that is
        // already current.
        if (adId.equals(currentAdId)) {
            PlayerDLog.warnf("IvaJSONCreativeManager.startAd: %s already started", adId);
            return false;
        }

        // End currentLiveAd if one exists, because one live ad is to be played at a time
        if(!Strings.isNullOrEmpty(currentAdId)) {
            PlayerDLog.warnf("IvaJSONCreativeManager.startAd: ending old ad %s to start new ad  %s", currentAdId, adId);
            // A non-premature end sends the end event, clears the slot and removes the old ad's
            // data before the new ad is looked up.
            endCreative(currentAdId, /*premature*/ false);
        }

        final IvaCreativePreloadData ivaCreativePreloadData = mIvaCreativeDataMap.get(adId);
        // When data is missing, the old ad has already been ended, so nothing is current
        // afterwards.
        if (ivaCreativePreloadData == null) {
            PlayerDLog.warnf("IvaJSONCreativeManager.startAd: metadata for %s didn't exist", adId);
            return false;
        }
        final IvaVastExtension ivaVastExtension = ivaCreativePreloadData.getIvaVastExtension();
        final long duration = ivaCreativePreloadData.getCreativeDurationInMilliseconds();

        // A zero or negative duration, for example one set to 0 through
        // setCreativeStartTimeAndDuration, stops the start before the slot is claimed.
        if (0 >= duration) {
            PlayerDLog.warnf("IvaJSONCreativeManager.startAd: invalid duration (%d) ms", duration, adId);
            return false;
        }

        final IvaLiveAdMetadata ivaLiveAdMetadata = new IvaLiveAdMetadata(
                adId,
                ivaVastExtension);

        // If another thread fills the slot between the end above and the compareAndSet below, no
        // start event is sent, yet true is still returned.
        PlayerDLog.logf("IvaJSONCreativeManager.startAd: starting %s", adId);
        // If the startAd attempt wins the race to update mCurrentLiveAdId, then send the
        // IVANativeEventStartInfo to the attached IVANativeEventListener.
        if (mCurrentLiveAdId.compareAndSet(null, adId)) {
            final IvaNativeEventStartInfo ivaNativeEventStartInfo = new IvaNativeEventStartInfo(ivaLiveAdMetadata, duration);
            mIVANativeEventListenerSet.onIvaNativeEventStart(ivaNativeEventStartInfo);
        }
        return true;
    }

    @Override
    public void setCreativeStartTimeAndDuration(final @Nonnull String adId, long startTime, long duration) {
        Preconditions.checkNotNull(adId, "adId can't be null");
        // Updates the stored data in place, so later starts and the time getters see the new
        // values.
        IvaCreativePreloadData ivaCreativePreloadData = mIvaCreativeDataMap.get(adId);
        if (ivaCreativePreloadData == null) {
            PlayerDLog.errorf("IvaJSONCreativeManager.setCreativeStartTimeAndDuration, metadata for %s didn't exist", adId,duration);
            return;
        }
        PlayerDLog.devf("IvaJSONCreativeManager.setCreativeStartTimeAndDuration adId: %s, duration: %d", adId, duration);
        ivaCreativePreloadData.setCreativeStartTimeInMilliseconds(startTime);
        ivaCreativePreloadData.setCreativeDurationInMilliseconds(duration);
    }

    @Override
    public void unloadCreative(final @Nonnull String adId) {
        Preconditions.checkNotNull(adId, "adId can't be null");
        // Only the data is dropped; a current id stays set, so the time getters return absent
        // while it does.
        mIvaCreativeDataMap.remove(adId);
    }

    @Override
    public boolean endCreative(final @Nonnull String liveAdId, final boolean premature) {
        Preconditions.checkNotNull(liveAdId, "adId can't be null");
        // An empty id throws IllegalArgumentException, after the null check.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(liveAdId), "liveAdId can't be empty");

        final IvaNativeEventEndInfo ivaNativeEventEndInfo =
                new IvaNativeEventEndInfo(liveAdId, premature);

        final String currentLiveAdId = mCurrentLiveAdId.get();
        PlayerDLog.logf("IvaJSONCreativeManager.endAd: maybe end %s, currentLiveAdId: %s", ivaNativeEventEndInfo, currentLiveAdId);

        // If the incoming liveAdId matches the currentLiveAdId, send an IVANativeEventEndInfo to
        // the IVANativeEventListener
        if (currentLiveAdId != null && currentLiveAdId.equals(ivaNativeEventEndInfo.getAdId())) {
            // Listeners get the end event, including its premature flag, only when the id is
            // current.
            PlayerDLog.logf("IvaJSONCreativeManager.endAd: do end: %s", ivaNativeEventEndInfo);
            mIVANativeEventListenerSet.onIvaNativeEventEnd(ivaNativeEventEndInfo);
            // Compare and set via race condition instead of just setting the currentLiveAdId to null,
            // because race condition may occur between when currentLiveAdId is retrieved and when
            // this null set occurs.
            if (!ivaNativeEventEndInfo.getIsPremature()) {
                // Only a normal end frees the slot. After a premature end the id stays current, so
                // restarting that id returns false, and starting another ad ends it again as
                // non-premature.
                mCurrentLiveAdId.compareAndSet(currentLiveAdId, null);
            }
        }

        // No matter what the liveAdId is told to be unloaded.
        mIvaCreativeDataMap.remove(liveAdId);
        // Returns false on every path, so the result does not show whether an end event was sent.
        return false;
    }

    @Override
    public IvaInteractiveCreativeFramework getCreativeFrameWork(final String creativeId) {
    	// Returns JSON for every creativeId.
    	return IvaInteractiveCreativeFramework.JSON;
    }

    @Override
    public Optional<Long> getCurrentIvaEndTimeInMilliseconds() {
        // The end is start plus duration, for example 60000 + 15000 = 75000 ms; absent if nothing
        // is current or its data was removed.
        final String adId = mCurrentLiveAdId.get();
        if (adId == null) {
            return Optional.absent();
        }
        final IvaCreativePreloadData ivaCreativePreloadData = mIvaCreativeDataMap.get(adId);
        if (ivaCreativePreloadData == null) {
            return Optional.absent();
        }
        return Optional.of(ivaCreativePreloadData.getCreativeStartTimeInMilliseconds() + ivaCreativePreloadData.getCreativeDurationInMilliseconds());
    }

    @Override
    public Optional<Long> getCurrentIvaStartTimeInMilliseconds() {
        // Absent under the same conditions as the end time; otherwise returns the stored start
        // time in milliseconds.
        final String adId = mCurrentLiveAdId.get();
        if (adId == null) {
            return Optional.absent();
        }
        final IvaCreativePreloadData ivaCreativePreloadData = mIvaCreativeDataMap.get(adId);
        if (ivaCreativePreloadData == null) {
            return Optional.absent();
        }
        return Optional.of(ivaCreativePreloadData.getCreativeStartTimeInMilliseconds());
    }
}
