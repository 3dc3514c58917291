/*
 * Relays each subtitle load response to every SubtitleLoadListener held by the SetListenerProxy
 * base, giving each the same language, collection and optional times.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playbackclient.listeners.SubtitleLoadListener;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.google.common.base.Optional;

/**
 * Listener proxy that propagates events to all held {@link SubtitleLoadListener}s.
 */
public class SubtitleLoadListenerProxy extends SetListenerProxy<SubtitleLoadListener> implements
        SubtitleLoadListener {

    @Override
    public void onDataLoadResponded(final SubtitleLanguage language, final SubtitleCollection subtitleCollection,
            final Optional<Long> currentTime, final Optional<Long> newTime) {
        // Arguments are forwarded unchanged without null checks, so a null collection, such as the
        // one SubtitleLoader returns on failure, reaches each listener as is.
        for (SubtitleLoadListener listener : getListeners()) {
            listener.onDataLoadResponded(language, subtitleCollection, currentTime, newTime);
        }
    }

}
