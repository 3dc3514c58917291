/*
 * Wraps a PlaybackDataSource in a profiler Extra so playback markers can be tagged with the data
 * source. Outside code creates the extra only through the static factory, and can read the source
 * back from it later.
 */
package com.amazon.avod.playbackclient.perf;

import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.perf.Extra;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * {@link com.amazon.avod.perf.Extra} subclasses for playback metrics.
 */
public class PlaybackExtras {

    public static PlaybackDataSourceExtra newPlaybackDataSourceExtra(@Nonnull final PlaybackDataSource dataSource) {
        return new PlaybackDataSourceExtra(dataSource);
    }

    /**
     * An Extra for the {@link PlaybackDataSource}
     */
    public static class PlaybackDataSourceExtra extends Extra {

        private final PlaybackDataSource mDataSource;

        private PlaybackDataSourceExtra(@Nonnull final PlaybackDataSource dataSource) {
            // The extra's name is the enum constant's name. For example, DOWNLOADED gives
            // "DOWNLOADED".
            super(dataSource.name());
            mDataSource = Preconditions.checkNotNull(dataSource, "DataSource");
        }

        @Nonnull
        public PlaybackDataSource getDataSource() {
            return mDataSource;
        }
    }
}
