package com.amazon.avod.download;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;

import java.io.File;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the common properties of a download item.
 */
public interface Downloadable {
    /**
     * Lifecycle states reported for a download. A task's Result carries the state it moves the
     * item to; for instance, PlaybackDeletionTask always reports DELETED. An error code goes with
     * the state only when the state is ERRORED.
     */
    enum DownloadableState {
        /**
         * Represents an undownloadable state. e.g. before downloading ever starts.
         */
        NOT_DOWNLOADABLE,
        /**
         * Represents a state while the download item is downloading or pending.
         */
        QUEUED,
        /**
         * Represents the state of an download item that hit an error while downloading.
         */
        ERRORED,
        /**
         * Represents the state of an download item that has completed download and is ready for playback.
         */
        COMPLETED,
        /**
         * Represents the state where a download request is tombstoned, but not deleted.
         */
        TOMBSTONED,
        /**
         * Represents a download item that can be eligible for immediate deletion.
         */
        DELETE_IMMEDIATELY,
        /**
         * Represents a downloaded item that has been deleted.
         */
        DELETED
    }

    /**
     * @return return retrieves the storage path of the download
     */
    @Nonnull
    public File getStoragePath();

    /**
     * @return retrieves the video specification for this download.
     */
    @Nonnull
    public VideoSpecification getSpecification();

    /**
     * @return retrieves the ContentSessionType type of this download.
     */
    @Nonnull
    public ContentSessionType getSessionType();

    /**
     * @return retrieves the context used to do the session api call for this download.
     */
    @Nonnull
    public Map<String, String> getSessionContext();

    /**
     * @return return retrieves the DownloadStoreType of the download
     */
    @Nonnull
    public DownloadStoreType getDownloadStoreType();

    /**
     * @return return retrieves the DownloadableState of the download
     */
    @Nonnull
    public DownloadableState getDownloadableState();

    /**
     * @return return retrieves the AudioVideoUrls object of the download
     */
    @Nullable
    public AudioVideoUrls getAudioVideoUrls();

    /**
     * @return the drm scheme used for download
     */
    @Nullable
    public DrmScheme getDrmScheme();


    /**
     * @return retrieves the offline key id for this download.
     */
    @Nullable
    public String getOfflineKeyId();

    /**
     * Returns the RendererSchemeType pertaining to this download
     * @return the RendererSchemeType used in this download/optimal Scheme to play back this download
     */
    @Nullable
    public RendererSchemeType getRendererSchemeType();

    /**
     * @return return the qosNote pertaining to this download
     */
    @Nullable
    public String getQosNote();

    /**
     * @return returns whether a download item is equivalent to the current download work item
     */
    boolean isEquivalent(Downloadable downloadable);

    /**
     * @return returns whether a download item is prepared for licensing if needed
     */
    boolean isLicensable();
}
