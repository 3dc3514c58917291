package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An event that announces that a chunk is going to be downloaded.
 */
public class ContentEventFragmentRequested extends ContentEventBase {

    /**
     * Describes the fragment about to be downloaded. It is never null after construction.
     */
    private final FragmentInformationHolder mFragmentInformationHolder;

    /**
     * 
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param fragmentInformationHolder
     *            The fragment information contained by the event; see {@link FragmentInformationHolder}.
     */
    public ContentEventFragmentRequested(final PlayableContent content, final ContentSessionType sessionType,
        final FragmentInformationHolder fragmentInformationHolder) {
        super(content, sessionType);
        // Only the holder is checked. Content and session type go to the base as given.
        mFragmentInformationHolder = Preconditions.checkNotNull(fragmentInformationHolder, "fragmentInformationHolder");
    }

    /**
     * @return The fragment information.
     */
    public @Nonnull
    FragmentInformationHolder getFragmentInformationHolder() {
        return mFragmentInformationHolder;
    }

}
