/*
 * Subscribes to a session's ContentManagementEventBus and turns each content event into the
 * matching ContentSessionEventListener callback. begin and end register and unregister the
 * translator on the bus under a mutex, and both are idempotent. The listener is a volatile field
 * that can be swapped or cleared at any time, and every handler reads it once. While no listener
 * is set, events that arrive are dropped.
 */
package com.amazon.avod.content;

import com.amazon.avod.content.event.ContentEventDownloaded;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentEventSecondaryDownloadEligibilityStateChanged;
import com.amazon.avod.content.event.ContentEventSessionEnding;
import com.amazon.avod.content.event.ContentEventStartDownloading;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.ContentMetadataAcquiredEvent;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.FragmentInformationHolder;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Translates the content events of a session's event bus into {@link ContentSessionEventListener}
 * calls. Events reach the listener only between {@link #begin()} and {@link #end()}.
 */
public class SmoothStreamingContentSessionEventTranslator {
    private final ContentManagementEventBus mEventBus;
    /**
     * Guards only mIsRegistered, so concurrent begin and end calls register or unregister the
     * translator on the bus at most once each.
     */
    private final Object mMutex = new Object();
    @Nullable
    private volatile ContentSessionEventListener mListener;
    /**
     * Tracks the bus registration so that repeated begin or end calls do not register twice or
     * unregister when the translator is not registered.
     */
    private boolean mIsRegistered;

    public SmoothStreamingContentSessionEventTranslator(@Nonnull final ContentManagementEventBus eventBus) {
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
    }

    public void setListener(@Nullable final ContentSessionEventListener listener) {
        mListener = listener;
    }

    public void begin() {
        synchronized (mMutex) {
            if (!mIsRegistered) {
                mEventBus.registerEventBusHandler(this);
                mIsRegistered = true;
            }
        }
    }

    public void end() {
        synchronized (mMutex) {
            if (mIsRegistered) {
                mEventBus.unregisterEventBusHandler(this);
                mIsRegistered = false;
            }
        }
    }

    @Subscribe
    public void handleStartDownloading(@Nonnull final ContentEventStartDownloading event) {
        // The volatile field is read once into a local, so a concurrent setListener(null) between
        // the null check and the call cannot cause a NullPointerException.
        final ContentSessionEventListener listener = mListener;
        if (listener != null) {
            listener.onDownloadStart(event.getTotalNeededSizeInBytes());
        }
    }

    @Subscribe
    public void handleContentMetadataAcquired(@Nonnull final ContentMetadataAcquiredEvent event) {
        final ContentSessionEventListener listener = mListener;
        if (listener != null) {
            // The DRM asset id is what is passed on as the content metadata.
            listener.onContentMetadataAcquired(event.getDrmAssetId());
        }
    }

    /**
     * Reports each downloaded media fragment with the presentation time span (start and end, in
     * nanoseconds) it covers; init fragments carry no media and are not reported.
     */
    @Subscribe
    public void handleFragmentDownloaded(@Nonnull final ContentEventFragmentDownloaded event) {
        final ContentSessionEventListener listener = mListener;
        final FragmentInformationHolder fragment = event.getFragmentInformationHolder();
        // Events with no fragment information are dropped silently, as are init fragments.
        if (listener == null || fragment == null || fragment.isInitFragment()) {
            return;
        }
        // A fragment that is neither video nor audio is reported as a subtitle sample.
        final SampleType sampleType = fragment.isVideo() ? SampleType.VIDEO_SAMPLE
                : fragment.isAudio() ? SampleType.AUDIO_SAMPLE : SampleType.SUBTITLE_SAMPLE;
        final long startNanos = fragment.getPresentationTimeInNanos();
        // The second value is the end time, not the duration: a start of 2,000,000,000 ns with a
        // duration of 2,000,000,000 ns is reported as 2,000,000,000 and 4,000,000,000.
        listener.onContentFragmentDownloaded(sampleType, startNanos, startNanos + fragment.getDurationInNanos());
    }

    @Subscribe
    public void handleSecondaryDownloadEligibilityStateChanged(@Nonnull final ContentEventSecondaryDownloadEligibilityStateChanged event) {
        final ContentSessionEventListener listener = mListener;
        if (listener != null) {
            // The bus event's secondary-download flag is passed on as the auxiliary-download
            // eligibility.
            listener.onAuxiliaryDownloadEligibilityStateChanged(event.areSecondaryDownloadsAllowed());
        }
    }

    @Subscribe
    public void handleDownloaded(@Nonnull final ContentEventDownloaded event) {
        final ContentSessionEventListener listener = mListener;
        if (listener != null) {
            listener.onDownloadComplete();
        }
    }

    @Subscribe
    public void handleFatalError(@Nonnull final FatalContentEventError event) {
        final ContentSessionEventListener listener = mListener;
        if (listener != null) {
            listener.onFatalError(event.getException());
        }
    }

    @Subscribe
    public void handleSessionEnding(@Nonnull final ContentEventSessionEnding event) {
        final ContentSessionEventListener listener = mListener;
        if (listener != null) {
            listener.onSessionEnding();
        }
    }
}
