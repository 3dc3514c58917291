package com.amazon.avod.playbackclient.presenters.impl;

import javax.annotation.Nullable;

/**
 * A class to hold the video title text
 */
public class VideoTitleText {

    /**
     * Shared instance with all three texts null. The class overrides neither equals nor hashCode,
     * so only a reference comparison recognises it.
     */
    public static final VideoTitleText EMPTY = new VideoTitleText(null, null, null);

    private final CharSequence mPrimaryText;

    private final CharSequence mSecondaryText;

    private final CharSequence mTertiaryText;

    /**
     * Any of the three texts may be null. Each is stored exactly as passed, with no trimming or
     * defaulting.
     */
    public VideoTitleText(final @Nullable CharSequence primaryText,
            final @Nullable CharSequence secondaryText,
            final @Nullable CharSequence tertiaryText) {
        mPrimaryText = primaryText;
        mSecondaryText = secondaryText;
        mTertiaryText = tertiaryText;
    }

    /**
     * Get the primary title text.
     *
     * @return The primary title text.
     */
    public @Nullable
    CharSequence getPrimaryText() {
        return mPrimaryText;
    }

    /**
     * Get the secondary title text.
     *
     * @return The secondary title text.
     */
    public @Nullable
    CharSequence getSecondaryText() {
        return mSecondaryText;
    }

    /**
     * Get the tertiary title text.
     *
     * @return The tertiary title text.
     */
    public @Nullable
    CharSequence getTertiaryText() {
        return mTertiaryText;
    }
}
