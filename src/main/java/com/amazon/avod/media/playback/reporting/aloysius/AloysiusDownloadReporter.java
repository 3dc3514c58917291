/*
 * Turns download reports into media events and puts them on a media event queue instead of sending
 * them anywhere itself. Each reportDownloadEvent call wraps its action, acquired count and
 * consumption id, together with one fixed set of asset types, in a DownloadMediaEvent and adds it
 * to the queue given at construction; initialize and terminate do nothing.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusAcquisitionReporter.AcquisitionMediaEvent;
import com.amazon.avod.metrics.aloysius.AloysiusDownloadEventReporter;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Facilitates reporting to Aloysius download events.
 */
public class AloysiusDownloadReporter extends AloysiusDownloadEventReporter {
    
    /**
     * The five asset types attached to every download event; the same set instance is handed to
     * each event, which keeps the reference without copying it.
     */
    private static final Set<AcquisitionMediaEvent.Asset.Type> ANDROID_DOWNLOAD_ASSETS = Sets.newHashSet(
            AcquisitionMediaEvent.Asset.Type.Audio, AcquisitionMediaEvent.Asset.Type.DRMLicense, AcquisitionMediaEvent.Asset.Type.Manifest,
            AcquisitionMediaEvent.Asset.Type.TimedText, AcquisitionMediaEvent.Asset.Type.Video);
    
    private final MediaEventQueue mMediaEventQueue;
    
    
    public AloysiusDownloadReporter(@Nonnull final MediaEventQueue mediaEventQueue) {
        // A null queue fails here with a NullPointerException rather than on the first report.
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");        
    }

    @Override
    public void reportDownloadEvent(@Nonnull Action action, int acquired, @Nonnull String consumptionId) {
        // A null action or consumptionId is rejected by the event constructor, so it throws before
        // anything is queued; acquired is passed through unchecked.
        final MediaEvent downloadEvent = new DownloadMediaEvent(action, acquired, consumptionId, ANDROID_DOWNLOAD_ASSETS);
        mMediaEventQueue.add(downloadEvent);
    }

    /**
     * Nothing to set up or release: the only state is the queue given to the constructor.
     */
    @Override
    public void initialize() {
    }

    @Override
    public void terminate() {
    }

    /**
     * Represents a device download action for AloysiusService.
     */
    static class DownloadMediaEvent implements MediaEvent {
        @Nonnull
        private final Action mAction;
        private final int mAcquired;
        @Nonnull
        private final String mConsumptionId;
        @Nonnull
        private final Set<AcquisitionMediaEvent.Asset.Type> mAssets;
        
        /**
         * Holds the values fixed at construction; acquired accepts any int, including zero or
         * negative, while the other three arguments must not be null.
         */
        public DownloadMediaEvent(@Nonnull final Action action, final int acquired, @Nonnull final String consumptionId, 
                @Nonnull final Set<AcquisitionMediaEvent.Asset.Type> assets) {
            mAction = Preconditions.checkNotNull(action, "action");
            mAcquired = acquired;
            mConsumptionId = Preconditions.checkNotNull(consumptionId, "consumptionId");
            mAssets = Preconditions.checkNotNull(assets, "assets");
        }

        @Nonnull
        public Action getAction() {
            return mAction;
        }

        @Nonnull
        @Override
        public MediaEventType getMediaEventType() {
            return MediaEventType.Download;
        }

        public int getAcquired() {
            return mAcquired;
        }

        @Nonnull
        public String getConsumptionId() {
            return mConsumptionId;
        }

        @Nonnull
		public Set<AcquisitionMediaEvent.Asset.Type> getAssets() {
			return mAssets;
		}
        
    }
    
}
