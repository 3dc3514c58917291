package com.amazon.avod.playbackclient.subtitle.internal;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xml.sax.XMLReader;

/**
 * A Handler for the {@link android.text.Html.TagHandler} class which loads all the annotations
 * needed to render custom formatting features.
 */
public class SubtitleTagHandler implements Html.TagHandler {

    private final SubtitleTextElement mSubtitleElement;
    private final TTMLV2CanvasUtil mTTMLV2CanvasUtil;
    private final String mCurrentLanguageCode;

    /**
     * @param subtitleElement The element that has already been parsed and contains all the necessary properties to render the view.
     * @param ttmlUtil Canvas utilities, used for measuring view dimensions for the {@link SubtitleSpan}
     * @param currentLanguageCode The current language code, passed on to the {@link SubtitleSpan}
     */
    public SubtitleTagHandler(@Nonnull SubtitleTextElement subtitleElement, @Nonnull TTMLV2CanvasUtil ttmlUtil, @Nullable String currentLanguageCode) {
        mSubtitleElement = Preconditions.checkNotNull(subtitleElement, "subtitleElement");
        mTTMLV2CanvasUtil = Preconditions.checkNotNull(ttmlUtil, "TTMLV2CanvasUtil");
        mCurrentLanguageCode = currentLanguageCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleTag(final boolean opening, final String tag, final Editable subtitleText, final XMLReader xmlReader) {
        // Html calls this for each tag it does not handle itself, on both opening and closing.
        // With no text yet there is nothing to span.
        if (subtitleText == null || subtitleText.length() == 0) {
            return;
        }

        final String text = subtitleText.toString();

        // The tag name and the opening flag are ignored: every call spans the text with all of the
        // element's annotations.
        final ImmutableList.Builder<SubtitleAnnotationElement> annotations = ImmutableList.builder();
        //Add all annotations for this text element
        annotations.addAll(mSubtitleElement.getAnnotationElements());

        //Span the whole text with the annotations collected above.
        final ImmutableList<SubtitleAnnotationElement> resultAnnotations = annotations.build();
        // A new span is created per call, so text with several custom tags ends up with several
        // overlapping SubtitleSpans.
        final SubtitleSpan span = new SubtitleSpan(mSubtitleElement.getSubtitleText(), resultAnnotations, mSubtitleElement.isVertical(), mTTMLV2CanvasUtil, mCurrentLanguageCode);
        // Covers only the text appended so far. EXCLUSIVE_EXCLUSIVE keeps the span from growing
        // over text appended after this tag.
        subtitleText.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
