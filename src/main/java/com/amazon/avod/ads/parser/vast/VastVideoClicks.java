/*
 * Groups the click data of a video creative: one click-through link plus lists of click-tracking
 * and custom-click links, any of which may be null. getAddToWatchlistClicks derives the watchlist
 * subset from the custom clicks by matching ids.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VastVideoClicks {
    
    private final VastVideoClickLink mClickThrough;
    private final List<VastVideoClickLink> mClickTracking;
    private final List<VastVideoClickLink> mCustomClick;
    
    public VastVideoClicks(final @Nullable VastVideoClickLink clickThrough, final @Nullable List<VastVideoClickLink> clickTracking, final @Nullable List<VastVideoClickLink> customClick) {
        mClickThrough = clickThrough;
        mClickTracking = clickTracking;
        mCustomClick = customClick;
    }

    public @Nullable VastVideoClickLink getClickThrough() {
        return mClickThrough;
    }

    public @Nullable List<VastVideoClickLink> getClickTracking() {
        return mClickTracking;
    }

    public @Nullable List<VastVideoClickLink> getCustomClick() {
        return mCustomClick;
    }

    /**
     * @return the subset of custom clicks corresponding to VastExtensionType#WATCHLIST
     */
    @Nonnull
    public List<VastVideoClickLink> getAddToWatchlistClicks() {
        // With no custom clicks the result is an empty list, never null, so callers can iterate
        // without a check.
        if (mCustomClick != null) {
            // The filtered result is collected into a Guava immutable list, so callers cannot add
            // to it or remove from it.
            return FluentIterable.from(mCustomClick)
                    .filter(new Predicate<VastVideoClickLink>() {
                        @Override
                        public boolean apply(@Nullable VastVideoClickLink input) {
                            // Null entries are dropped. A link matches only when its id equals
                            // WATCHLIST.toString() exactly, so a link with a null id never
                            // matches.
                            return input != null && VastExtensionType.WATCHLIST.toString().equals(input.getId());
                        }
                    })
                    .toList();
        }
        return Collections.emptyList();
    }
}
