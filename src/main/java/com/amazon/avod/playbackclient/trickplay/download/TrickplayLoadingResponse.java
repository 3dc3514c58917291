package com.amazon.avod.playbackclient.trickplay.download;

import com.amazon.avod.content.image.TrickplayIndex;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Simple response object that represents the requisite information about loading trickplay data.
 */
public interface TrickplayLoadingResponse {
    /**
     * @return {@link PluginLoadStatus} indicating where the {@code TrickplayIndex} provided to client originated
     */
    @Nonnull
    PluginLoadStatus getLoadingStatus();

    /**
     * @return Indicating the {@code TrickplayIndex} object that has parsed the corresponding bif file
     */
    @Nonnull
    Optional<TrickplayIndex> getTrickplayIndex();

    /**
     * @return Size of the bif file.
     */
    long getBifFileSize();
}
