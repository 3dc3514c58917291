package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface that can be implemented by classes wishing to provide a download queue for
 * the {@link DownloadExecutor}.
 */
public interface DownloadQueue {

    /**
     * Called to retrieve the next item which needs some action performed.
     *
     * @return The next {@link Downloadable} needing some action performed, or null if there is none.
     */
    @Nullable
    Downloadable getNextItem();

    /**
     * Called to update a download item with the result of executing a {@link DownloadExecutorTask} for it.
     *
     * @param item the {@link Downloadable} to be updated
     * @param state The new state.
     * @param sessionData The {@link ContentSession} data, if any.
     * @param offlineKeyId The offline key id of the item, or {@code Optional.absent()}.
     * @param durationCached The TimeSpan that is cached as a result of this update.
     * @param sizeGainedInKiloBytes The change in size of the item as a result of this update.
     */
    void updateItem(@Nonnull final Downloadable item, final Downloadable.DownloadableState state,
                    @Nullable final ContentSession sessionData, @Nonnull Optional<String> offlineKeyId,
                    @Nullable final TimeSpan durationCached, final long sizeGainedInKiloBytes);
}
