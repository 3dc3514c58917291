package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * Manages the mapping of SmoothStreamingURI objects to download content. This makes it possible to associate
 * one SmoothStreamingURI with one download content.
 * </p>
 *
 */

public class PeriodAwareDownloadContent {
    /**
     * A plain HashMap with no locking here. Keys come from getAssetId(stream, chunkIndex).
     */
    private final Map<String, SingleFileDownloadContent> mContentIdToDownloadContentMap = Maps.newHashMap();

    /**
     * Map a single download content to a content ID provided through a SmoothStreamingURI instance
     *
     * @param ssu providing the content ID
     * @param downloadContent to be mapped
     */
    public void mapDownloadContent(@Nonnull final SmoothStreamingURI ssu, @Nonnull final SingleFileDownloadContent downloadContent) throws ContentException {
        Preconditions.checkNotNull(ssu, "ssu");
        Preconditions.checkNotNull(downloadContent, "downloadContent");
        // URIs with the same stream and chunk index resolve to the same content ID.
        final String contentId = SingleFileStoreUtils.getAssetId(ssu.getStream(), ssu.getChunkIndex());

        // Each content ID can be mapped only once. A second attempt throws DISK_ERROR and leaves
        // the first mapping in place.
        if (mContentIdToDownloadContentMap.containsKey(contentId)) {
            throw new ContentException(ContentException.ContentError.DISK_ERROR, String.format(Locale.US, "contentId %s already mapped to download content %s", contentId,
                    mContentIdToDownloadContentMap.get(contentId)));
        }
        mContentIdToDownloadContentMap.put(contentId, downloadContent);
    }

    /**
     * Retrieve a single download content mapped to the query SmoothStreamingURI instance
     *
     * @param ssu as a query argument
     * @return SingleFileDownloadContent instance mapped to ssu or null if not mapped
     */
    @Nullable
    public SingleFileDownloadContent getMappedDownloadContent(@Nonnull final SmoothStreamingURI ssu) {
        Preconditions.checkNotNull(ssu, "ssu");
        final String contentId = SingleFileStoreUtils.getAssetId(ssu.getStream(), ssu.getChunkIndex());
        return mContentIdToDownloadContentMap.get(contentId);
    }

    /**
     * Gets a snapshot copy of all mappings associated
     *
     * @return Set of SingleFileDownloadContent instances that are currently mapped
     */
    @Nonnull
    public Set<SingleFileDownloadContent> getMappedDownloadContentSet() {
        // A copy, so later mapping changes do not affect it. Content mapped under several IDs
        // appears only once.
        return new HashSet<>(mContentIdToDownloadContentMap.values());
    }
}
