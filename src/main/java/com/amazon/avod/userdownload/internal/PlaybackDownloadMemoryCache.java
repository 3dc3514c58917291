package com.amazon.avod.userdownload.internal;

import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The memory cache is not just a hash from download key to download,
 * it actually has two different views/benefits: ordering and lookup.
 * The lookup view is not ordered, relies on hashCode/equals and thus is not suitable be used
 * for presentation.
 * 
 * The intended use of the two view are as follows:
 * Ordered view: Used as part of read (eg {@link PlaybackDownloadPersistence#getAllDownloads()}
 * Write view: Get existing record from lookup, update based on that record, write updated
 *     record to both caches
 * 
 * The guarantee is that in case where the lookup cache doesn't have the exact same object
 * as the immutable set, they have the "same" object (ie, {@link PlaybackDownload#equals(Object)}
 */
public class PlaybackDownloadMemoryCache
{
    /**
     * Maps each download to the instance last written for it, so a caller holding an equal
     * download can fetch the current instance. Nothing here locks; PlaybackDownloadPersistence
     * calls in only while holding its lock.
     */
    private final Map<PlaybackDownload, PlaybackDownload> mDownloadsLookupMemoryCache = Maps.newHashMap();
    
    /**
     * Cached view of all updates to the persisted user download records, based on an initial read and our node-local state.
     */
    private ImmutableSet<PlaybackDownload> mDownloadsMemoryCache = ImmutableSet.of();

    /**
     * Both views start with the same instances, in the set's order. The set has no equal
     * duplicates, so each element becomes one lookup entry.
     */
    public PlaybackDownloadMemoryCache(@Nonnull ImmutableSet<PlaybackDownload> downloads)
    {
        Preconditions.checkNotNull(downloads, "downloads");
        mDownloadsMemoryCache = downloads;
        for (final PlaybackDownload download : downloads) {
            mDownloadsLookupMemoryCache.put(download, download);
        }
    }
    
    /**
     * Adds this download to both the ordered and the lookup view, so that any subsequent
     * equivalent download will resolve to this same instance.
     */
    @Nonnull
    void addAndResolve(@Nonnull final PlaybackDownload download) {
        // Refresh every cached entry from the lookup view so that both
        // views hold the same instances before the new download is added.
        final ImmutableSet.Builder<PlaybackDownload> refreshedDownloads = ImmutableSet.builder();
        for (final PlaybackDownload memoryCachePlaybackDownload : mDownloadsMemoryCache) {
            // Each entry keeps its place and takes the instance the lookup view holds for it.
            refreshedDownloads.add(getIfPresent(memoryCachePlaybackDownload).or(memoryCachePlaybackDownload));
        }
        mDownloadsMemoryCache = refreshedDownloads.build();
        
        // Add to the immutable set (in reality this is a new instance)
        mDownloadsMemoryCache = ImmutableSet.<PlaybackDownload>builder()
            .addAll(mDownloadsMemoryCache)
            .add(download)
            .build();
        
        // The builder keeps the first of equal elements. If an equal download is already in the
        // set, the set keeps the old instance while the lookup now maps to the new one.
        mDownloadsLookupMemoryCache.put(download, download);
    }

    /**
     * Replaces the cached entry equal to download; with no equal entry both views stay unchanged.
     */
    void update(@Nonnull final PlaybackDownload download) {
        final Optional<PlaybackDownload> oldDownload = getIfPresent(download);
        updateInternal(download, oldDownload);
    }
    
    /**
     * The old download may not equal the updated one, so it is passed in instead of looked up.
     */
    void updateWithDifferentDownloadKey(@Nonnull final PlaybackDownload updatedDownload, @Nonnull final PlaybackDownload oldDownload) {
        Preconditions.checkNotNull(updatedDownload, "updatedDownload");
        Preconditions.checkNotNull(oldDownload, "oldDownload");
        
        mDownloadsLookupMemoryCache.remove(oldDownload);
        updateInternal(updatedDownload, Optional.of(oldDownload));
    }
    
    private void updateInternal(@Nonnull final PlaybackDownload download, @Nonnull final Optional<PlaybackDownload> oldDownload) {
        Preconditions2.checkStateWeakly(oldDownload.isPresent(), "DWNLD_SDK Update cannot add a new download: %s", download);
        if (!oldDownload.isPresent()) {
            return;
        }
        
        final PlaybackDownload download2Remove = oldDownload.get();
        
        final ImmutableSet.Builder<PlaybackDownload> newDownloads = ImmutableSet.builder();
        
        // Added first, so an updated download moves to the front of the ordered view.
        newDownloads.add(download);
        
        for (final PlaybackDownload memoryDownload : mDownloadsMemoryCache) {
            // Walk all of the downloads that are not the same instance as the old
            // download and put them back in the new set
            if (memoryDownload == download2Remove) {
                // Removal is by identity, so with a different key oldDownload must be the very
                // instance in the set. With the same key an equal instance is dropped anyway,
                // since the builder already holds download.
                continue;
            }
            newDownloads.add(memoryDownload);
        }

        mDownloadsMemoryCache = newDownloads.build();
        // HashMap.put with an equal key keeps the existing key object and replaces only its value.
        mDownloadsLookupMemoryCache.put(download, download);
    }

    @Nonnull
    ImmutableSet<PlaybackDownload> getAllDownloads() {
        // Later writes build a new set rather than change this one, so callers hold a stable
        // snapshot.
        return mDownloadsMemoryCache;
    }
    
    @Nonnull
    Optional<PlaybackDownload> getIfPresent(@Nonnull final PlaybackDownload download) {
        return Optional.fromNullable(mDownloadsLookupMemoryCache.get(download));
    }

    /**
     * Removes a download from the memory cache.  
     * The memory cache doesn't implicitly remove equivalent downloads, since 
     * the equivalence checks for reads and write are different.
     */
    boolean remove(@Nonnull final PlaybackDownload download) {
        final ImmutableSet.Builder<PlaybackDownload> newDownloadsBuilder = ImmutableSet.builder();
        // Unlike updateInternal, matching here is by equals, so every equal entry is dropped
        // whatever its instance.
        for (final PlaybackDownload memoryDownload : mDownloadsMemoryCache) {
            // Walk all of the downloads that are not the same one to be removed 
            // and put them back in the new set
            final boolean keepInMemoryCache = !Objects.equal(memoryDownload, download);
            if (keepInMemoryCache) {
                newDownloadsBuilder.add(memoryDownload);
            } else {
                // it's the download we want to remove
                PlayerDLog.logf("DWNLD_SDK Removing %s from memory cache", download.toString());
            }
        }
        mDownloadsMemoryCache = newDownloadsBuilder.build();
        mDownloadsLookupMemoryCache.remove(download);
        // Always true, even when nothing matched.
        return true;
    }
}
