/*
 * Forwards app lifecycle transitions for one ad clip to the creative JS handler and records the
 * app's visibility in a shared singleton. The constructor binds to a lifecycle owner, but events
 * arrive only after the base class's addListener registers the observer on the main looper.
 * ON_PAUSE and ON_STOP both take the background path, and ON_RESUME and ON_START both take the
 * foreground path. Each path first updates AdVisibilityStatus.INSTANCE and then notifies the
 * handler with this clip's id.
 */
package com.amazon.avod.playback.session.iva.simid;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Register lifecycle changes of process with IVA Container, so that the HTML env (SIMID creative)
 * can act in response.
 */
public class AdClipSimidPlayerVisibilityObserver extends AdVisibilityLifecycleObserver {
    private final AdClipSimidCreativeJSHandler mAdClipSimidCreativeJSHandler;

    private final String mAdClipSimidId;

    protected AdClipSimidPlayerVisibilityObserver(@Nonnull final String adClipSimidId,
                                                  @Nonnull final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler,
                                                  @Nonnull final LifecycleOwner lifecycleOwner) {
        // The base class only stores the owner, so no events arrive until addListener is called.
        super(lifecycleOwner);
        mAdClipSimidCreativeJSHandler = Preconditions.checkNotNull(adClipSimidCreativeJSHandler);
        mAdClipSimidId = Preconditions.checkNotNull(adClipSimidId);
    }

    protected AdClipSimidPlayerVisibilityObserver(@Nonnull final String adClipSimidId,
                                                  @Nonnull final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler) {
        // Uses the process-wide owner, so transitions reflect the whole app rather than one
        // activity.
        this(adClipSimidId, adClipSimidCreativeJSHandler, ProcessLifecycleOwner.get());
    }

    @Nonnull
    public String getAdClipSimidId() {
        return mAdClipSimidId;
    }

    /**
     * Called when the app enters the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused() {
        // A move to the background that dispatches both ON_PAUSE and ON_STOP calls allBackground
        // twice, so appBackgrounded is reached twice for this clip.
        allBackground();
    }

    /**
     * Called when the app enters the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        allBackground();
    }

    /**
     * Called when the app enters the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResumed() {
        allForeground();
    }

    /**
     * Called when the app enters the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        allForeground();
    }

    private void allBackground() {
        // The state is set before the handler is notified, so anything the handler reads from
        // AdVisibilityStatus already sees the new value.
        AdVisibilityStatus.INSTANCE.setAdVisibilityState(AdVisibilityStatus.AdVisibilityStates.APP_BACKGROUNDED);
        mAdClipSimidCreativeJSHandler.appBackgrounded(mAdClipSimidId);
    }

    private void allForeground() {
        AdVisibilityStatus.INSTANCE.setAdVisibilityState(AdVisibilityStatus.AdVisibilityStates.APP_FOREGROUNDED);
        mAdClipSimidCreativeJSHandler.appForegrounded(mAdClipSimidId, false);
    }

    /**
     * Keep track of IVA visibility state.
     */
    public enum AdVisibilityStatus {
        /**
         * A single instance is shared by every observer, so the latest event from any clip wins.
         * It starts as APP_FOREGROUNDED.
         */
        INSTANCE;

        private AdVisibilityStates mAdVisibilityState = AdVisibilityStates.APP_FOREGROUNDED;

        public AdVisibilityStates getAdVisibilityState() {
            return mAdVisibilityState;
        }

        protected void setAdVisibilityState(final AdVisibilityStates adVisibilityState) {
            mAdVisibilityState = Preconditions.checkNotNull(adVisibilityState);
        }

        /**
         * Valid states for {@code AdVisibilityState}
         */
        public enum AdVisibilityStates {
            APP_FOREGROUNDED,
            APP_BACKGROUNDED,
        }
    }
}
