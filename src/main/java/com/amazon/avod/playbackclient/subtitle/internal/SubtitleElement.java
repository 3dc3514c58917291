/*
 * Holds one span of subtitle text with its start and end indexes, the annotations placed before
 * and after it, and its text-combine styles. All values are fixed at construction and exposed
 * through getters.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A representation of a single piece of subtitle with its annotations and text combine styles.
 */
public class SubtitleElement {
    private final List<SubtitleAnnotationElement> mBeforeAnnotationElements;
    private final List<SubtitleAnnotationElement> mAfterAnnotationElements;
    private final List<SubtitleTextStyle> mSubtitleTextCombineStyleElements;
    private final int mStartIndex;
    private final int mEndIndex;
    private final String mText;

    public SubtitleElement(final int startIndex, final int endIndex, @Nonnull final String text,
                           @Nonnull final List<SubtitleAnnotationElement> beforeAnnotationElements,
                           @Nonnull final List<SubtitleAnnotationElement> afterAnnotationElements,
                           @Nonnull final List<SubtitleTextStyle> subtitleTextCombineStyleElements) {
        mStartIndex = startIndex;
        mEndIndex = endIndex;
        mText = Preconditions.checkNotNull(text, "text");

        // The two annotation lists are copied into new ArrayLists, so later changes to the
        // caller's lists do not reach this object. The getters, however, hand out these internal
        // lists directly.
        mBeforeAnnotationElements = new ArrayList<>(
                Preconditions.checkNotNull(beforeAnnotationElements, "beforeAnnotationElements"));
        mAfterAnnotationElements = new ArrayList<>(
                Preconditions.checkNotNull(afterAnnotationElements, "afterAnnotationElements"));

        // Unlike the annotation lists, the text-combine list is stored as given, so it stays
        // shared with the caller.
        mSubtitleTextCombineStyleElements = Preconditions.checkNotNull(
                subtitleTextCombineStyleElements,
                "subtitleStyleElements");
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    @Nonnull
    public String getText() {
        return mText;
    }

    @Nonnull
    public List<SubtitleAnnotationElement> getBeforeAnnotationElements() {
        return mBeforeAnnotationElements;
    }

    @Nonnull
    public List<SubtitleAnnotationElement> getAfterAnnotationElements() {
        return mAfterAnnotationElements;
    }

    /**
     * False only for an empty text-combine list, since the constructor rejects null.
     */
    public boolean hasTextCombineElements() {
        return mSubtitleTextCombineStyleElements.size() > 0;
    }

    @Nonnull
    public List<SubtitleTextStyle> getSubtitleTextCombineStyleElements() {
        return mSubtitleTextCombineStyleElements;
    }
}
