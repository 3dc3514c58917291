/*
 * Forwards each languages-available event, with both the on-disk and the downloadable sets, to
 * every listener held by the SetListenerProxy base.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Listener proxy that propagates events to all held {@link LanguageSupportedListener}s.
 */
public class LanguageSupportedListenerProxy extends SetListenerProxy<LanguageSupportedListener> implements LanguageSupportedListener {
    @Override
    public void onLanguagesAvailable(@Nonnull final ImmutableSet<SubtitleLanguage> onDiskLanguages,
                                     @Nonnull final ImmutableSet<SubtitleLanguage> downloadableLanguages) {
        // Every listener receives the same set instances, and an exception thrown by one listener
        // ends the loop for the rest.
        for (final LanguageSupportedListener listener : getListeners()) {
            listener.onLanguagesAvailable(onDiskLanguages, downloadableLanguages);
        }
    }
}
