package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.RefData;

import javax.annotation.Nonnull;

/**
 * Handles page info state transitions for sub-components of a higher level page.
 */
public interface ComponentPageInfoHolder extends PageInfoSource {
    /**
     * Notifies the holder that it is transitioning back to its base page/ref data.
     *
     * @param mainRefData
     *            The ref data of the main page
     */
    void resetToMainPage(@Nonnull RefData mainRefData);

    /**
     * Transition to a page representing a particular node within the page's content.
     *
     * @param nodeRefData The ref data of the new page
     * @param pageInfo The page info of the new page
     */
    void transitionToPage(@Nonnull RefData nodeRefData, @Nonnull PageInfo pageInfo);
}
