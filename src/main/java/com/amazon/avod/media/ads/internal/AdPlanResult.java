package com.amazon.avod.media.ads.internal;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.avod.media.ads.AdPlan;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Pairs a built ad plan with the cuepoint playlist it came from. Neither field is ever null.
 */
public class AdPlanResult {

    /**
     * Ad plan which provides list of ad to play
     * during content
     */
    @Nonnull
    private final AdPlan mAdPlan;

    /**
     * This optional object will contain the cuepoints
     * returned from content call or will be empty
     * if there is no cuepoint playlist.
     */
    @Nonnull
    private final Optional<CuepointPlaylist> mCuepointPlaylistOptional;

    /**
     * A null argument throws NullPointerException. An absent Optional is accepted and means no
     * playlist was used.
     */
    public AdPlanResult(
            @Nonnull final AdPlan adPlan,
            @Nonnull final Optional<CuepointPlaylist> cuepointPlaylistOptional) {
        mAdPlan = Preconditions.checkNotNull(adPlan, "adPlan");
        mCuepointPlaylistOptional = Preconditions.checkNotNull(cuepointPlaylistOptional, "cuepointPlaylistOptional");
    }

    @Nonnull
    public AdPlan getAdPlan() {
        return mAdPlan;
    }

    @Nonnull
    public Optional<CuepointPlaylist> getCuepointPlaylistOptional() {
        return mCuepointPlaylistOptional;
    }

}
