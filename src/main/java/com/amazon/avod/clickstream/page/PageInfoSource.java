package com.amazon.avod.clickstream.page;

import javax.annotation.Nonnull;

/**
 * Something that knows the clickstream {@link PageInfo} of the page it shows, e.g. the activity or fragment a
 * clicked view resides in.
 */
public interface PageInfoSource {

    /**
     * @return The page info of the current page.
     */
    @Nonnull
    PageInfo getPageInfo();
}
