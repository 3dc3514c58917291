package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.core.Subtitle;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * An interface for listening to the activity of the language download services.
 */
public interface LanguageDownloadListener {
    /**
     * After a language has been downloaded, this listener event will be triggered with the
     * downloaded language, download time taken and the file to which the language was saved.
     *
     * @param language
     *          The language that was downloaded
     * @param downloadTime
     *          The time taken to perform this download
     * @param savedFile
     *          The file at which the language was saved.
     */
    void onLanguageDownload(@Nonnull Subtitle language, long downloadTime, @Nonnull File savedFile);
}
