/*
 * Mutable holder for one styled span of subtitle text: a style id, integer start and end bounds,
 * and a text-combine flag. Each value is set separately through its own setter, and nothing
 * relates start to end.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Represents the style applied to a range of subtitle text
 */
public class SubtitleTextStyle {
    private String mStyleId;
    private int mStart;
    private int mEnd;
    private boolean mHasTextCombineTag;

    public void setStart(final int start) {
        mStart = start;
    }

    public void setEnd(final int end) {
        mEnd = end;
    }

    public void setStyleId(@Nonnull final String styleId) {
        // A null id is rejected with NullPointerException.
        mStyleId = Preconditions.checkNotNull(styleId, "annotationText");
    }

    public void setHasTextCombineTag(final boolean hasTextCombineTag) {
        mHasTextCombineTag = hasTextCombineTag;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    @Nonnull
    public String getStyleId() {
        return mStyleId;
    }

    public boolean hasTextCombineTag() {
        return mHasTextCombineTag;
    }
}
