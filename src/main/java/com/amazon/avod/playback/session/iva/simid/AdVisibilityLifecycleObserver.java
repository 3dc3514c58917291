package com.amazon.avod.playback.session.iva.simid;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import javax.annotation.Nonnull;

/**
 * Observer of lifecycle changes for app
 * Registration is posted to the handler, which defaults to the main looper
 */
public abstract class AdVisibilityLifecycleObserver implements LifecycleObserver {
    private final LifecycleOwner mLifecycleOwner;
    /**
     * Not final, so setHandler can swap it. Only posts made after the swap use the new handler.
     */
    private Handler mHandler;

    /**
     * Constructor for this observer with the default owner as process lifecycle
     */
    protected AdVisibilityLifecycleObserver() {
        mLifecycleOwner = ProcessLifecycleOwner.get();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Constructor for this observer with a specific owner
     * @param lifecycleOwner the owner whose lifecycle this observer should be bound to
     */
    protected AdVisibilityLifecycleObserver(@Nonnull LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * adds listener to mLifecycle specified
     */
    public void addListener() {
        // Posted because Lifecycle observers must be added on the main thread. Registration
        // happens later, not before this returns.
        mHandler.post(this::addListenerOnCurrentThread);
    }

    /**
     * removes listener from mLifecycle specified
     */
    public void removeListener() {
        // On the same handler, a remove posted after an add runs after it. If the handler was
        // swapped in between, that order is not guaranteed.
        mHandler.post(this::removeListenerOnCurrentThread);
    }

    /**
     * Set the handler to be used for thread-posting
     * @param handler the handler on which listener changes are posted
     */
    public void setHandler(@Nonnull final Handler handler) {
        mHandler = handler;
    }

    private void addListenerOnCurrentThread() {
        // A newly added observer is replayed the events up to the owner's current state. Adding
        // while the app is in the foreground therefore triggers the foreground callbacks at once.
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    private void removeListenerOnCurrentThread() {
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }
}
