/*
 * Extends the SDK Player with start overloads that also take a CachedPresentationCallback, one of
 * them with a RenderingConfig, plus two UI mode flags of which only one has a getter.
 */
package com.amazon.avod.core;

import com.amazon.video.sdk.player.ContentConfig;
import com.amazon.video.sdk.player.Player;
import com.amazon.video.sdk.player.RenderingConfig;

import javax.annotation.Nonnull;

public interface RothkoPlayer extends Player {

    void start(@Nonnull ContentConfig contentConfig, @Nonnull RenderingConfig renderingConfig,
            @Nonnull CachedPresentationCallback cachedPresentationCallback);

    void start(@Nonnull ContentConfig contentConfig,
            @Nonnull CachedPresentationCallback cachedPresentationCallback);

    boolean getIsRothkoUI();
    void setIsRothkoUI(@Nonnull boolean isRothkoUI);
    void setIsUIPlayerV2(@Nonnull boolean isUIPlayerV2);
}
