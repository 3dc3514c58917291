/*
 * Stores Smooth Streaming fragments in one media file per stream file name. A status record for
 * each file tracks which byte ranges have been written, and is read back from disk when a
 * content's state is rebuilt. Manifests, stat files, session setup and content deletion go
 * straight to the wrapped FileBackedContentStore. Per-content state sits in mDownloadContentMap: a
 * PeriodAwareDownloadContent maps each fragment URI to a SingleFileDownloadContent, which holds
 * the open media files by name plus their DownloadContentStatus. initializeIfNecessary builds that
 * state lazily on the first fragment check, load, store or delete. Every fragment lookup tries the
 * file name with the FourCC first and falls back to the plain name when no status exists for it.
 * begin and end keep a per-content session count under mDownloadContentMap's monitor, and the last
 * end drops the content's state and closes its files.
 */
package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.MediaComponentContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.SurgingBufferPool;
import com.amazon.avod.pmet.ContentStoreType;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.URLUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class that uses a single mediafile to store an entire content.
 */
@Singleton
public class SingleFileContentStore implements MediaComponentContentStore {

    /**
     * Receives every call that is not about fragments; begin and end call it before updating this
     * store's own session count.
     */
    private final FileBackedContentStore mFileBackedContentStore;

    /**
     * Filled lazily by initializeIfNecessary and emptied for a content in end when its session
     * count goes from 1 to 0; its monitor also guards mSessionCountPerContentMap.
     */
    private final Map<PlayableContent, PeriodAwareDownloadContent> mDownloadContentMap;

    /**
     * Number of begin calls minus end calls for each content; touched only inside blocks
     * synchronized on mDownloadContentMap.
     */
    private final Map<PlayableContent, Integer> mSessionCountPerContentMap;

    /**
     * Lends scratch buffers to the fragment validator in validateAndStoreFragment; every buffer
     * requested there is released in a finally block.
     */
    private final SurgingBufferPool mSurgingBufferPool;
    /**
     * Initial capacity given to the pool built by the injected constructor.
     */
    private static final int BUFFER_POOL_INITIAL_CAPACITY = 2;

    /**
     * Starts with plain HashMaps, which are not thread-safe on their own, so concurrent callers
     * depend on synchronizing on mDownloadContentMap.
     */
    @Inject
    public SingleFileContentStore(@Nonnull final FileBackedContentStore fileBackedContentStore) {
        this(fileBackedContentStore, Maps.<PlayableContent, PeriodAwareDownloadContent>newHashMap(),
             Maps.<PlayableContent, Integer>newHashMap(), new SurgingBufferPool(BUFFER_POOL_INITIAL_CAPACITY));
    }

    /**
     * Package-private constructor that takes the maps and pool directly, so code in this package
     * can supply its own instances; each null argument makes checkNotNull throw a
     * NullPointerException naming that argument.
     */
    SingleFileContentStore(@Nonnull final FileBackedContentStore fileBackedContentStore,
                         @Nonnull final Map<PlayableContent, PeriodAwareDownloadContent> downloadContentMap,
                         @Nonnull final Map<PlayableContent, Integer> sessionCountPerContentMap,
                         @Nonnull final SurgingBufferPool surgingBufferPool) {
        mFileBackedContentStore = Preconditions.checkNotNull(fileBackedContentStore, "fileBackedContentStore");
        mDownloadContentMap = Preconditions.checkNotNull(downloadContentMap, "downloadContentMap");
        mSessionCountPerContentMap = Preconditions.checkNotNull(sessionCountPerContentMap, "sessionCountPerContentMap");
        mSurgingBufferPool = Preconditions.checkNotNull(surgingBufferPool, "surgingBufferPool");
    }

    /**
     * The wrapped store's begin runs first, so if it throws, the session count is left unchanged.
     * Two begin calls for the same content leave a count of 2, and only the second matching end
     * closes the media files.
     */
    @Override
    public void begin(final PlayableContent content, 
                      final ContentSessionType contentSessionType, 
                      final ContentManagementEventBus eventBus,
                      @Nullable final ContentSessionContext contentSessionContext) throws ContentException {
        mFileBackedContentStore.begin(content, contentSessionType, eventBus, contentSessionContext);

        // Maintain a count of sessions per content
        synchronized (mDownloadContentMap) {
            // A missing entry means no session is open yet, so the count starts at 1; otherwise it
            // is incremented.
            final Integer currentSessionCountForContent = mSessionCountPerContentMap.get(content);
    
            // With the reference counting we clear the cache on end() when our ref count goes to zero.
            if (currentSessionCountForContent == null) {
                mSessionCountPerContentMap.put(content, 1);
            } else {
                mSessionCountPerContentMap.put(content, (currentSessionCountForContent + 1));
            }
        }
    }

    /**
     * Delegates first, so an exception from the wrapped store leaves the count and the open files
     * untouched.
     */
    @Override
    public void end(@Nonnull ContentSessionType contentSessionType,
                    @Nonnull PlayableContent content,
                    @Nullable final String encodeId) throws ContentException {
        mFileBackedContentStore.end(contentSessionType, content, encodeId);
        synchronized (mDownloadContentMap) {
            // No entry means end was called without a begin for this content; only a warning is
            // logged.
            final Integer currentSessionCountForContent = mSessionCountPerContentMap.get(content);
            if (currentSessionCountForContent == null) {
                PlayerDLog.warnf("Begin() for content %s has not been called before!", content.getUniqueIdentifier());
                return;
            }
    
            // The decremented value is stored rather than removed, so after the last end the entry
            // holds 0 and a later begin raises it to 1.
            mSessionCountPerContentMap.put(content, currentSessionCountForContent - 1);
    
            // Tests the count before the decrement, so cleanup runs on the call that takes it from
            // 1 to 0. With a count of 2, the first end only lowers it to 1; the second removes the
            // state and closes the files.
            if (currentSessionCountForContent == 1) {
                // With the entry gone, the next fragment call for this content rebuilds its state
                // from the saved status files through initializeIfNecessary.
                final PeriodAwareDownloadContent periodAwareDownloadContent = mDownloadContentMap.remove(content);
    
                // No fragment of this content was ever checked, loaded or stored, so there are no
                // media files to close.
                if (periodAwareDownloadContent == null) {
                    return;
                }
    
                // Close all existing streams
                for (SingleFileDownloadContent singleFileDownloadContent :
                        periodAwareDownloadContent.getMappedDownloadContentSet()) {
                    // Walks the names recorded in the status; a name that has status but no open
                    // media file yields null and is skipped.
                    for (String fileName : singleFileDownloadContent.getDownloadContentStatus().getFileNames()) {
                        try {
                            final MediaFile mediaFile = singleFileDownloadContent.getFileNameMediaFileMap().get(fileName);
                            if (mediaFile != null) {
                                mediaFile.close();    
                            }
                            
                        } catch (IOException e) {
                            // A close failure is rethrown as DISK_ERROR, ending the loop at that
                            // file; the content's entry has already been removed from the map at
                            // this point.
                            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Manifests are not kept in the single media file; all manifest calls go to the wrapped store.
     */
    @Override
    public boolean isManifestAvailable(final ContentSessionType contentSessionType,
                                       final File storagePath, 
                                       final PlayableContent content, 
                                       final String encodeId) {
        return mFileBackedContentStore.isManifestAvailable(contentSessionType, storagePath, content, encodeId);
    }

    @Nonnull
    @Override
    public ByteBuffer loadManifest(final ContentSessionType contentSessionType,
                                   final File storagePath, 
                                   final PlayableContent content, 
                                   final String encodeId) throws ContentException {
        return mFileBackedContentStore.loadManifest(contentSessionType, storagePath, content, encodeId);
    }

    @Override
    public void storeManifest(final ContentSessionType contentSessionType, 
                              final File storagePath,
                              final PlayableContent content, 
                              final String encodeId, 
                              final InputStream dataStream, 
                              final int contentLength,
                              final boolean gzipEncoded) throws ContentException {
        mFileBackedContentStore.storeManifest(contentSessionType, storagePath, content, encodeId, dataStream, 
                                              contentLength, gzipEncoded);
    }

    @Override
    public boolean supportsCompressedManifests(@Nonnull final ContentSessionType contentSessionType) {
        return mFileBackedContentStore.supportsCompressedManifests(contentSessionType);
    }

    /**
     * Never throws ContentException: a failure while building state is logged and reported as not
     * available.
     */
    @Override
    public boolean isFragmentAvailable(final ContentSessionType contentSessionType,
                                       final File storagePath,
                                       final PlayableContent content,
                                       final String encodeId,
                                       final SmoothStreamingURI smoothStreamingURI) {
        try {
            // Ensures the content entry and this URI's SingleFileDownloadContent exist, and
            // registers a media file for the requested quality when the URI carries one.
            initializeIfNecessary(content, smoothStreamingURI, storagePath);

            // Call get bitrate on the mediaFileStatus to determine downloaded bitrate.
            String mediaFileName = SingleFileStoreUtils.getFileNameWithFourCCFromSSU(smoothStreamingURI);
            // Looks up the status under the FourCC file name first; the plain file name is tried
            // only if that finds nothing.
            MediaFileStatus mediaFileStatus = mDownloadContentMap.get(content).getMappedDownloadContent(smoothStreamingURI).
                    getDownloadContentStatus().getMediaFileStatus(mediaFileName);
            if (mediaFileStatus == null) {
                PlayerDLog.devf("Couldn't find the filename with fourCC for %s, fallback to filename without fourCC", mediaFileName);
                mediaFileName = SingleFileStoreUtils.getFileNameFromSSU(smoothStreamingURI);
                mediaFileStatus = mDownloadContentMap.get(content).getMappedDownloadContent(smoothStreamingURI).
                        getDownloadContentStatus().getMediaFileStatus(mediaFileName);
            }

            // Neither file name has a status record, so nothing of this stream file has been
            // stored.
            if (mediaFileStatus == null) {
                return false;
            }

            // A URI without a quality level is checked at the quality getQualityLevelLessThanEqual
            // returns for this chunk index and the bitrate recorded in the status; a URI with a
            // quality level is checked as given. If the status holds 3000000 and the stream offers
            // 1500000 and 3000000, the range of the 3000000 level is the one tested.
            final SmoothStreamingURI targetURI = smoothStreamingURI.getQualityLevel() == null ? smoothStreamingURI.getSmoothStreamingUriForQuality(
                    smoothStreamingURI.getStream().getQualityLevelLessThanEqual(smoothStreamingURI.getChunkIndex(), mediaFileStatus.getBitrate()))
                    : smoothStreamingURI;
            // Availability comes from the status record alone; the media file itself is not read.
            return mediaFileStatus.isByteRangeDownloaded(ByteRange.fromSmoothStreamingURI(targetURI));

        } catch (final ContentException ce) {
            // The error is logged as a warning and the method falls through to false.
            PlayerDLog.warnf(ce.getMessage());
        }
        return false;
    }

    /**
     * Unpacks the session context into session type, storage path, content and encode id, and uses
     * the full overload.
     */
    @Override
    public boolean isFragmentAvailable(final ContentSessionContext contentSessionContext,
                                       final SmoothStreamingURI smoothStreamingURI) {
        return isFragmentAvailable(contentSessionContext.getSessionType(),
                                   contentSessionContext.getStoragePath(),
                                   contentSessionContext.getContent(),
                                   contentSessionContext.getAudioVideoUrls().getEncodeId(),
                                   smoothStreamingURI);
    }
    

    /**
     * All qualities of a fragment share one status per file name, so "any" availability is
     * answered by the same check as a single fragment.
     */
    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionContext contentSessionContext,
                                          final SmoothStreamingURI smoothStreamingURI) {
        return isFragmentAvailable(contentSessionContext, smoothStreamingURI);
    }

    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionType contentSessionType,
                                          final File storagePath,
                                          final PlayableContent content,
                                          final String encodeId,
                                          final SmoothStreamingURI smoothStreamingURI) {
        return isFragmentAvailable(contentSessionType, storagePath, content, encodeId, smoothStreamingURI);
    }

    /**
     * Unlike isFragmentAvailable, failures here reach the caller as ContentException.
     */
    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionType contentSessionType,
                                                      final File storagePath,
                                                      final PlayableContent content,
                                                      final String encodeId,
                                                      final SmoothStreamingURI smoothStreamingURI) throws ContentException {
        // Builds the per-content state first, so the map lookup below finds the entry this call
        // created if none existed before.
        initializeIfNecessary(content, smoothStreamingURI, storagePath);
        final PeriodAwareDownloadContent periodAwareDownloadContent = mDownloadContentMap.get(content);
        // Thrown when no state could be found for the content.
        if (periodAwareDownloadContent == null) {
            throw new ContentException("No available bitrates.");
        }

        // Call get bitrate on the mediaFileStatus to determine downloaded bitrate. 
        String mediaFilename = SingleFileStoreUtils.getFileNameWithFourCCFromSSU(smoothStreamingURI);
        MediaFileStatus mediaFileStatus = mDownloadContentMap.get(content).getMappedDownloadContent(smoothStreamingURI).
                getDownloadContentStatus().getMediaFileStatus(mediaFilename);
        if (mediaFileStatus == null) {
            PlayerDLog.devf("Couldn't find the filename with fourCC for %s, fallback to filename without fourCC", mediaFilename);
            mediaFilename = SingleFileStoreUtils.getFileNameFromSSU(smoothStreamingURI); 
            mediaFileStatus = 
                    mDownloadContentMap.get(content).getMappedDownloadContent(smoothStreamingURI).getDownloadContentStatus().getMediaFileStatus(mediaFilename);
        }
        // No status under either file name means no bitrate has been recorded for this stream
        // file.
        if (mediaFileStatus == null) {
             throw new ContentException("No available bitrates.");
        }
        // Returns the URI at the quality chosen for the recorded bitrate; whether this chunk's
        // range is marked downloaded is not checked here.
        return smoothStreamingURI.getSmoothStreamingUriForQuality(smoothStreamingURI.getStream().
                getQualityLevelLessThanEqual(smoothStreamingURI.getChunkIndex(), mediaFileStatus.getBitrate()));
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionContext contentSessionContext,
                                                      final SmoothStreamingURI smoothStreamingURI) throws ContentException {
        return getBestQualityAvailable(contentSessionContext.getSessionType(),
                                       contentSessionContext.getStoragePath(),
                                       contentSessionContext.getContent(),
                                       contentSessionContext.getAudioVideoUrls().getEncodeId(),
                                       smoothStreamingURI);
    }

    /**
     * Returns 0 whenever isFragmentAvailable reports false, including when building the state
     * failed.
     */
    @Override
    public int getFragmentSize(final ContentSessionType contentSessionType, 
                               final File storagePath,
                               final PlayableContent content,
                               final String encodeId,
                               final SmoothStreamingURI smoothStreamingURI) {
        if (!isFragmentAvailable(contentSessionType, storagePath, content, encodeId, smoothStreamingURI)) {
            return 0;
        }
        // The size is the length of the requested URI's byte range, cast from long to int.
        return (int)ByteRange.fromSmoothStreamingURI(smoothStreamingURI).getSizeBytes();
    }

    @Override
    public int getFragmentSize(final ContentSessionContext contentSessionContext, 
                               final SmoothStreamingURI smoothStreamingURI) {
        return getFragmentSize(contentSessionContext.getSessionType(),
                               contentSessionContext.getStoragePath(),
                               contentSessionContext.getContent(),
                               contentSessionContext.getAudioVideoUrls().getEncodeId(),
                               smoothStreamingURI);
    }

    /**
     * The lookup runs under the map lock so end cannot remove the content's state halfway through;
     * the disk read runs after the lock is released so that it does not block other callers.
     */
    @Override
    public ByteBuffer loadFragment(final ContentSessionType contentSessionType, 
                                   final File storagePath,
                                   final PlayableContent content,
                                   final String encodeId,
                                   final SmoothStreamingURI smoothStreamingURI) throws ContentException {
        final MediaFile mediaFile;
        // initializeIfNecessary takes the same lock again, which Java monitors allow because they
        // are reentrant.
        synchronized (mDownloadContentMap) {
            initializeIfNecessary(content, smoothStreamingURI, storagePath);
            final PeriodAwareDownloadContent periodAwareDownloadContent = mDownloadContentMap.get(content);

            String mediaFileName = SingleFileStoreUtils.getFileNameWithFourCCFromSSU(smoothStreamingURI);
            MediaFileStatus mediaFileStatus = periodAwareDownloadContent.getMappedDownloadContent(smoothStreamingURI).
                    getDownloadContentStatus().getMediaFileStatus(mediaFileName);
            // Only the file name is switched here; the media file is then looked up under
            // whichever name was chosen.
            if (mediaFileStatus == null) {
                PlayerDLog.devf("Couldn't find the filename with fourCC for %s, fallback to filename without fourCC", mediaFileName);
                mediaFileName = SingleFileStoreUtils.getFileNameFromSSU(smoothStreamingURI);
            }
            mediaFile = periodAwareDownloadContent.getMappedDownloadContent(smoothStreamingURI).
                    getFileNameMediaFileMap().get(mediaFileName);
        }
        // The range comes from the URI as given, with no substitution of the recorded quality as
        // in isFragmentAvailable.
        final ByteRange byteRange = ByteRange.fromSmoothStreamingURI(smoothStreamingURI);
        try {
            return mediaFile.get(byteRange);
        } catch (final IOException ioe) {
            PlayerDLog.warnf(ioe.getMessage());
            // Read failures are logged and rethrown as DISK_ERROR.
            throw new ContentException(ContentError.DISK_ERROR, ioe.getMessage(), ioe);
        }
    }

    @Nonnull
    @Override
    public ByteBuffer loadFragment(final ContentSessionContext contentSessionContext,
                                   final SmoothStreamingURI smoothStreamingURI) throws ContentException {
        return loadFragment(contentSessionContext.getSessionType(),
                            contentSessionContext.getStoragePath(),
                            contentSessionContext.getContent(),
                            contentSessionContext.getAudioVideoUrls().getEncodeId(),
                            smoothStreamingURI);
    }

    @Override
    public void storeFragment(final ContentSessionType contentSessionType, 
                              final File storagePath,
                              final PlayableContent content,
                              final String encodeId,
                              final SmoothStreamingURI smoothStreamingURI,
                              final InputStream dataStream, 
                              final int fragmentSize, 
                              @Nullable final String baseUrl) throws ContentException {
        final MediaFile mediaFile;
        final DownloadContentStatus downloadContentStatus;
        MediaFileStatus mediaFileStatus;
        // The media file and its status are resolved under the map lock; the write to disk happens
        // afterwards without it.
        synchronized (mDownloadContentMap) {
            initializeIfNecessary(content, smoothStreamingURI, storagePath);
            final PeriodAwareDownloadContent periodAwareDownloadContent = mDownloadContentMap.get(content);

            //TODO : abstract out the below code and the one in loadFragment
            String mediaFileName = SingleFileStoreUtils.getFileNameWithFourCCFromSSU(smoothStreamingURI);
            mediaFileStatus = periodAwareDownloadContent.getMappedDownloadContent(smoothStreamingURI).
                    getDownloadContentStatus().getMediaFileStatus(mediaFileName);
            if (mediaFileStatus == null) {
                PlayerDLog.devf("Couldn't find the filename with fourCC for %s, fallback to filename without fourCC", mediaFileName);
                mediaFileName = SingleFileStoreUtils.getFileNameFromSSU(smoothStreamingURI);
            }
            mediaFile = periodAwareDownloadContent.getMappedDownloadContent(smoothStreamingURI).
                    getFileNameMediaFileMap().get(mediaFileName);
            // The status object is kept outside the lock because it is the monitor for marking and
            // saving below.
            downloadContentStatus = periodAwareDownloadContent.
                    getMappedDownloadContent(smoothStreamingURI).getDownloadContentStatus();
            // The status is read again under the file name actually chosen, so it matches the
            // media file looked up above.
            mediaFileStatus = downloadContentStatus.getMediaFileStatus(mediaFileName);
        }
        // The range comes from the URI as given; that range is both written and marked as
        // downloaded.
        final ByteRange byteRange = ByteRange.fromSmoothStreamingURI(smoothStreamingURI);
        try {
            //  Prevent race conditions if parallel fragment downloads are triggered
            mediaFile.put(dataStream, byteRange);
            // The data is written before the range is marked, so a range is marked downloaded only
            // after put has returned without an exception.
            synchronized (downloadContentStatus) {
                mediaFileStatus.markDownloaded(byteRange);
                // Saving persists the marks, so a later rebuild through
                // JsonDownloadContentStatus.fromFileOrNew sees this fragment as stored.
                downloadContentStatus.save();
            }

        } catch (final IOException ioe) {
            PlayerDLog.warnf(ioe.getMessage());
            throw new ContentException(ContentError.DISK_ERROR, ioe.getMessage(), ioe);
        }
    }

    @Override
    public void storeFragment(final ContentSessionContext contentSessionContext,
                              final SmoothStreamingURI smoothStreamingURI,
                              final InputStream dataStream, 
                              final int fragmentSize, 
                              @Nullable final String baseUrl) throws ContentException {
        storeFragment(contentSessionContext.getSessionType(),
                      contentSessionContext.getStoragePath(),
                      contentSessionContext.getContent(),
                      contentSessionContext.getAudioVideoUrls().getEncodeId(),
                      smoothStreamingURI,
                      dataStream,
                      fragmentSize,
                      baseUrl);
    }

    /**
     * The validator reads dataStream and the store reads the validated stream in its place; the
     * scratch buffer and the validated stream are cleaned up whether storing succeeds or not.
     */
    @Override
    public void validateAndStoreFragment(final ContentSessionType contentSessionType,
                                         final File storagePath,
                                         final PlayableContent content,
                                         final String encodeId,
                                         final SmoothStreamingURI smoothStreamingURI,
                                         final InputStream dataStream,
                                         final int fragmentSize,
                                         final FragmentValidator fragmentValidator,
                                         @Nullable final String cdnBaseUrl) throws ContentException {
        // Validate stream first
        final GrowableBuffer scratchBuffer = mSurgingBufferPool.requestResource();
        // Starts as null so the finally block can close whatever stream was actually opened.
        InputStream validatedStream = null;
        try {
            // The absolute fragment URL is passed as null when URLUtils finds it malformed.
            validatedStream = fragmentValidator.openValidatedStream(
                    dataStream,
                    fragmentSize,
                    smoothStreamingURI.isAudio(),
                    scratchBuffer,
                    URLUtils.nullWhenMalformed(smoothStreamingURI.getAbsoluteUrl(cdnBaseUrl)));
            
            // Store with the original fragment size.
            storeFragment(contentSessionType, storagePath, content, encodeId, smoothStreamingURI, 
                          validatedStream, fragmentSize, cdnBaseUrl);   
        } finally {
            // The buffer goes back to the pool before the stream is closed, even if the validator
            // or the store threw.
            mSurgingBufferPool.releaseResource(scratchBuffer);
            try {
                // Guava's Closeables.close accepts null, and with true it logs and swallows an
                // IOException from close.
                Closeables.close(validatedStream, true);
            } catch (final IOException ignored) {
                // Exceptions on close are swallowed
            }
        }
    }

    @Override
    public void validateAndStoreFragment(final ContentSessionContext contentSessionContext,
                                         final SmoothStreamingURI smoothStreamingURI,
                                         final InputStream dataStream,
                                         final int fragmentSize,
                                         final FragmentValidator fragmentValidator,
                                         @Nullable final String cdnBaseUrl) throws ContentException {
        validateAndStoreFragment(contentSessionContext.getSessionType(),
                                 contentSessionContext.getStoragePath(),
                                 contentSessionContext.getContent(),
                                 contentSessionContext.getAudioVideoUrls().getEncodeId(),
                                 smoothStreamingURI,
                                 dataStream,
                                 fragmentSize,
                                 fragmentValidator,
                                 cdnBaseUrl);
    }

    /**
     * Only the status is changed: the range is marked not downloaded in memory, and the bytes in
     * the media file are left as they are. This method does not call save, so the change reaches
     * disk only when a later save of the same status runs.
     */
    @Override
    public void deleteFragmentAtAllQualities(final ContentSessionType contentSessionType, 
                                             final File storagePath,
                                             final PlayableContent content,
                                             final String encodeId,
                                             final SmoothStreamingURI smoothStreamingURI) {
        try {
            // Builds the state if needed, so a delete can run before any load or store of this
            // content.
            initializeIfNecessary(content, smoothStreamingURI, storagePath);
            final DownloadContentStatus downloadContentStatus = mDownloadContentMap.get(content).
                    getMappedDownloadContent(smoothStreamingURI).getDownloadContentStatus();

            //  If no status is found for the media file, throw an exception 
            String fileNameWithFourCC = SingleFileStoreUtils.getFileNameWithFourCCFromSSU(smoothStreamingURI);
            MediaFileStatus mediaFileStatus = downloadContentStatus.getMediaFileStatus(fileNameWithFourCC);
            
            // Same fallback from the FourCC file name to the plain file name as in the other
            // fragment methods.
            if (mediaFileStatus == null) {
                PlayerDLog.devf("Couldn't find the filename with fourCC for %s, fallback to filename without fourCC", fileNameWithFourCC);
                fileNameWithFourCC = SingleFileStoreUtils.getFileNameFromSSU(smoothStreamingURI);
                mediaFileStatus = downloadContentStatus.getMediaFileStatus(fileNameWithFourCC);
            }
            // The exception is caught below and only logged, so callers never see it.
            if (mediaFileStatus == null) {
                throw new ContentException(String.format(Locale.US, "MediaFileStatus not found for mediaFilename: %s", fileNameWithFourCC ));
            }

            // Mark the fragment's range at the stored bitrate as not downloaded.
            final SmoothStreamingURI targetURI = smoothStreamingURI.getSmoothStreamingUriForQuality(
                    smoothStreamingURI.getStream().getQualityLevelLessThanEqual(smoothStreamingURI.getChunkIndex(), mediaFileStatus.getBitrate()));
            // Clears the range at the quality chosen for the recorded bitrate, the same range
            // isFragmentAvailable tests for a URI without a quality level.
            final ByteRange range = ByteRange.fromSmoothStreamingURI(targetURI);
            // Locks on the status object, as storeFragment does, so a mark and a clear on the same
            // status do not interleave.
            synchronized (downloadContentStatus) {
                mediaFileStatus.markUnDownloaded(range);
            }
        } catch (final ContentException ce) {
            // The warning names the stream type and chunk index; the method then returns normally.
            PlayerDLog.warnf("Failed to delete %s fragment at index %s with error %s", 
                           smoothStreamingURI.getStream().getType(), smoothStreamingURI.getChunkIndex(), ce.getMessage());
        }
    }

    /**
     * Releasing a fragment clears its downloaded mark in the status.
     */
    @Override
    public void releaseFragment(final ContentSessionContext contentSessionContext,
                                final SmoothStreamingURI smoothStreamingURI) {
        deleteFragmentAtAllQualities(contentSessionContext.getSessionType(), contentSessionContext.getStoragePath(),
                                     contentSessionContext.getContent(),
                                     contentSessionContext.getAudioVideoUrls().getEncodeId(), smoothStreamingURI);
    }

    /**
     * An errored fragment is handled the same way: its range is marked not downloaded at the
     * recorded quality.
     */
    @Override
    public void deleteErroredFragment(final ContentSessionContext contentSessionContext,
                                      final SmoothStreamingURI smoothStreamingURI) {
        deleteFragmentAtAllQualities(contentSessionContext.getSessionType(), contentSessionContext.getStoragePath(),
                             contentSessionContext.getContent(), contentSessionContext.getAudioVideoUrls().getEncodeId(), smoothStreamingURI);
    }

    @Override
    public void deleteFragmentAtQuality(final ContentSessionType contentSessionType, 
                                        final File storagePath,
                                        final PlayableContent content,
                                        final String encodeId,
                                        final Integer mediaQuality,
                                        final SmoothStreamingURI smoothStreamingURI) {

        //  The quality is ignored; the fragment is deleted at all qualities
        deleteFragmentAtAllQualities(contentSessionType, storagePath, content, encodeId, smoothStreamingURI);
    }

    /**
     * Forwarded as is; this store's own maps are not touched, so cached state for the content
     * stays until end removes it.
     */
    @Override
    public void deleteErroredContent(final ContentSessionType contentSessionType, 
                                final File storagePath,
                                final PlayableContent content,
                                @Nullable final String encodeId) {
        mFileBackedContentStore.deleteErroredContent(contentSessionType, storagePath, content, encodeId);
    }

    @Nonnull
    @Override
    public ByteBuffer loadStatFile(final ContentSessionContext sessionContext, 
                                      final StreamIndex streamIndex, 
                                      final String statFileName)
            throws ContentException {
        return mFileBackedContentStore.loadStatFile(sessionContext, streamIndex, statFileName);
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionContext sessionContext, 
                                           final StreamIndex streamIndex, 
                                           final String statFileName) {
        return mFileBackedContentStore.isStatFileAvailable(sessionContext, streamIndex, statFileName);
    }

    @Override
    public void storeStatFile(final ContentSessionContext contentSessionContext, 
                              final StreamIndex streamIndex,
                              final InputStream dataStream, 
                              final int fileSize, 
                              final String statFileName) throws ContentException {
        mFileBackedContentStore.storeStatFile(contentSessionContext, streamIndex, dataStream, fileSize, statFileName);
    }

    @Override
    @Nonnull
    public ContentStoreType getContentStoreType(@Nonnull final ContentSessionType contentSessionType) {
        return mFileBackedContentStore.getContentStoreType(contentSessionType);
    }

    /**
     * Forwarded only; entries in mDownloadContentMap are removed solely by end.
     */
    @Override
    public void releaseContent(final ContentSessionType contentSessionType,
                               final File storagePath,
                               final PlayableContent content,
                               @Nullable final String encodeId) {
        mFileBackedContentStore.releaseContent(contentSessionType, storagePath, content, encodeId);
    }

    /**
     * Same as the other overload, with deletion progress reported to the optional listener by the
     * wrapped store.
     */
    @Override
    public void releaseContent(final ContentSessionType contentSessionType,
                               final File storagePath,
                               final PlayableContent content,
                               final String encodeId,
                               final Optional<DiskUtils.DeletionProgressListener> progressListener) {
        mFileBackedContentStore.releaseContent(contentSessionType, storagePath, content, encodeId, progressListener);
    }

    /**
     * Forwarded to the wrapped store; this store's cached state is not cleared here.
     */
    @Override
    public void deleteAllContent(ContentSessionType contentSessionType, File contentPath) {
        mFileBackedContentStore.deleteAllContent(contentSessionType, contentPath);
    }

    @Override
    public void releaseBuffer(final ContentSessionType contentSessionType, final ByteBuffer buffer) {
        // No separate buffer to release
    }

    @Override
    public void releaseFragmentReferences(final ContentSessionType contentSessionType,
                                          final File storagePath,
                                          final PlayableContent content,
                                          final String encodeId,
                                          final SmoothStreamingURI smoothStreamingURI) {
        // No references to release
    }

    @Override
    public ByteBuffer loadStatFile(final ContentSessionType contentSessionType,
                                   final File storagePath,
                                   final PlayableContent content,
                                   final String encodeId,
                                   final StreamIndex streamIndex,
                                   final String statFileName)
            throws ContentException {
        return mFileBackedContentStore.loadStatFile(contentSessionType, storagePath, content, encodeId, streamIndex, statFileName);
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionType sessionType,
                                       final File storagePath,
                                       final PlayableContent content,
                                       final String encodeId,
                                       final StreamIndex streamIndex,
                                       final String statFileName) {
        return mFileBackedContentStore.isStatFileAvailable(sessionType, storagePath, content, encodeId, streamIndex, statFileName);
    }

    @Override
    public void storeStatFile(final ContentSessionType contentSessionType,
                              final File storagePath,
                              final PlayableContent content,
                              final String encodeId,
                              final StreamIndex streamIndex,
                              final InputStream dataStream,
                              final int fileSize,
                              final String statFileName) throws ContentException {
        mFileBackedContentStore.storeStatFile(contentSessionType, storagePath, content, encodeId, streamIndex, dataStream, fileSize, statFileName);
    }

    /**
     * Only the wrapped store is set up here; fragment state is built later, per content, by
     * initializeIfNecessary.
     */
    @Override
    public void initialize() {
        mFileBackedContentStore.initialize();
    }

    /**
     * Initializes the download content for the content if its not already done and also initializes the
     * RandomAccessFileBasedMediaFile objects for the file names that have a stored status.
     * @param content content whose fragments are loaded or stored
     * @param smoothStreamingURI uri of the fragment which calls {@code loadFragment} or {@code storeFragment}
     * @param storagePath storage path where the mediafiles exist
     * @throws ContentException on failure
     */
    void initializeIfNecessary(final PlayableContent content,
                                       final SmoothStreamingURI smoothStreamingURI,
                                       final File storagePath) throws ContentException {
        // Everything runs under the map lock; loadFragment and storeFragment already hold it when
        // they call in, which the reentrant monitor permits.
        synchronized (mDownloadContentMap) {
            //create a PeriodAware if its not already available for the content.
            PeriodAwareDownloadContent periodAwareDownloadContent = mDownloadContentMap.get(content);

            // First fragment call for this content since begin or since the last end removed its
            // state.
            if (periodAwareDownloadContent == null) {
                periodAwareDownloadContent = new PeriodAwareDownloadContent();
                mDownloadContentMap.put(content, periodAwareDownloadContent);
            }

            SingleFileDownloadContent singleFileDownloadContent = mDownloadContentMap.get(content).
                    getMappedDownloadContent(smoothStreamingURI);

            // First time this URI's mapping is needed, so the status and media files are loaded
            // from disk.
            if (singleFileDownloadContent == null) {
                //Create a SingleFileDownloadContent if its not already available
                try {
                    final String statusFilePath = SingleFileStoreUtils.buildDownloadStatusFilePath(smoothStreamingURI, storagePath);
                    // The status file path is built from the URI and storage path; a saved status
                    // is read from it, or an empty one is created.
                    final SingleFileDownloadContent newSingleFileDownloadContent = new SingleFileDownloadContent(
                            Maps.<String, MediaFile>newHashMap(), JsonDownloadContentStatus.fromFileOrNew(statusFilePath));
                    periodAwareDownloadContent.mapDownloadContent(smoothStreamingURI, newSingleFileDownloadContent);
                    // Read back through the mapping so the code below uses the same instance later
                    // lookups will return.
                    singleFileDownloadContent = periodAwareDownloadContent.getMappedDownloadContent(smoothStreamingURI);

                    //Initialize maps for all the files that have status available
                    for (String mediaFileName : singleFileDownloadContent.getDownloadContentStatus().getFileNames()) {
                        // Opens a media file for every name the saved status records, using the
                        // file size stored with that status.
                        if (!singleFileDownloadContent.getFileNameMediaFileMap().containsKey(mediaFileName)) {
                            final MediaFileStatus mediaFileStatus = singleFileDownloadContent.
                                    getDownloadContentStatus().getMediaFileStatus(mediaFileName);
                            final String filePath = SingleFileStoreUtils.buildMediaFilePath(smoothStreamingURI, storagePath, mediaFileName);
                            singleFileDownloadContent.getFileNameMediaFileMap().put(mediaFileName,
                                    RandomAccessFileBasedMediaFile.newInstance(filePath, 
                                                                                    mediaFileStatus.getFileSizeBytes(),
                                                                                    StorageHelper.getInstance()));
                        }
                    }
                } catch (final IOException ioe) {
                    PlayerDLog.warnf(ioe.getMessage());
                    // A failure reading the status or opening a file is logged and rethrown as
                    // DISK_ERROR.
                    throw new ContentException(ContentError.DISK_ERROR, ioe.getMessage(), ioe);
                }
            }

            //Add a media file corresponding to the mediaFileStatus if its not available in the SingleFileDownloadContent
            String fileNameWithFourCC = SingleFileStoreUtils.getFileNameWithFourCCFromSSU(smoothStreamingURI);
            // When neither name has status yet, the plain file name is the one a new media file is
            // created under below.
            MediaFileStatus mediaFileStatus = singleFileDownloadContent.getDownloadContentStatus().getMediaFileStatus(fileNameWithFourCC);
            if (mediaFileStatus == null) {
                PlayerDLog.devf("Couldn't find the filename with fourCC for %s, fallback to filename without fourCC", fileNameWithFourCC);
                fileNameWithFourCC = SingleFileStoreUtils.getFileNameFromSSU(smoothStreamingURI);
            }

            // A media file already exists under this name, so nothing more is needed.
            if (singleFileDownloadContent.getFileNameMediaFileMap().containsKey(fileNameWithFourCC)) {
                return;
            }
    
            // Without a quality level there is no bitrate to size a file from, so no file is
            // created and later lookups for this name find no status.
            if (smoothStreamingURI.getQualityLevel() == null) {
                return;
            }
    
            try {
                final StreamIndex streamIndex = smoothStreamingURI.getStream();
                // The file must hold every chunk, so its size is taken from the last chunk's
                // range.
                final int lastChunkIndex = streamIndex.getNumChunks() - 1;
              
                final int smoothStreamingQualityBitrate = smoothStreamingURI.getQualityLevel().getBitrate();
                // The size is the end of the last chunk's Range header plus one, using the quality
                // chosen for this chunk and the requested bitrate; if that range ends at byte 4999
                // the file is 5000 bytes.
                final long fileSize = ByteRange.fromString(streamIndex.getHeaders(
                        streamIndex.getQualityLevelLessThanEqual(smoothStreamingURI.getChunkIndex(), smoothStreamingQualityBitrate), 
                        lastChunkIndex).get("Range")).getEnd() + 1L;
                final String mediaFilePath;
        
                // The status stores the requested quality's bitrate together with the computed
                // size, which later lookups use to pick the quality level to test.
                singleFileDownloadContent.getDownloadContentStatus().addMediaFileStatus(fileNameWithFourCC, smoothStreamingQualityBitrate, fileSize);
                mediaFilePath = SingleFileStoreUtils.buildMediaFilePath(smoothStreamingURI, storagePath, fileNameWithFourCC);
                // The media file is opened with the same size that was just recorded in the
                // status.
                singleFileDownloadContent.getFileNameMediaFileMap().put(fileNameWithFourCC, 
                            RandomAccessFileBasedMediaFile.newInstance(mediaFilePath, fileSize, StorageHelper.getInstance()));
            } catch (final IOException ioe) {
                // Header parsing or file opening errors are logged and rethrown as DISK_ERROR.
                PlayerDLog.warnf(ioe.getMessage());
                throw new ContentException(ContentError.DISK_ERROR, ioe.getMessage(), ioe);
            }
        }
    }
}
