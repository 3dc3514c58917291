/*
 * Fans each download event out to every listener held by the SetListenerProxy base, passing the
 * same subtitle, time and file to each.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.listeners.SetListenerProxy;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Listener proxy that propagates events to all held {@link LanguageDownloadListener}s.
 */
public class LanguageDownloadListenerProxy extends SetListenerProxy<LanguageDownloadListener> implements LanguageDownloadListener {
    @Override
    public void onLanguageDownload(@Nonnull final Subtitle language,
                                   final long downloadTime,
                                   @Nonnull final File savedFile) {
        // Nothing is caught around a listener call, so an exception from one listener stops
        // delivery to any later ones.
        for (final LanguageDownloadListener listener : getListeners()) {
            listener.onLanguageDownload(language, downloadTime, savedFile);
        }
    }

}
