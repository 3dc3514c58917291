/*
 * Draws one TTML subtitle span onto an Android canvas as a ReplacementSpan, either as horizontal
 * lines or as vertical columns, with ruby annotations placed before or after each base line. The
 * constructor caches the text size and the rotation and shear settings read from the config and
 * the canvas layout helper. getSize reports the helper's width, and draw picks the vertical or
 * horizontal path after optionally skewing the paint. Each path walks the helper's subtitle
 * elements in list order and carries a running coordinate from one element to the next. The render
 * methods do the glyph drawing and set the paint's text size before drawing.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.amazon.avod.core.subtitle.Position;
import com.amazon.avod.core.subtitle.SubtitleRegionWritingMode;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is a span that handles ttmlv2 subtitles with multi layers, rendering the base text and its annotations
 * horizontally or vertically using the layout supplied by a {@link TTMLV2CanvasUtil}.
 */
public class SubtitleSpan extends ReplacementSpan {
    /**
     * Returned by getSize when the span covers no characters (start >= end).
     */
    private static final int DEFAULT_MEASURED_SIZE = 0;

    /**
     * The index that will be used when no index is defined.
     */
    private static final int DEFAULT_INDEX = 0;

    /**
     * The scale that should be used when no scale is defined.
     */
    private static final int DEFAULT_SCALE = 1;

    /**
     * The base text of this span.
     */
    private final String mBaseText;

    /**
     * This is an list of annotations to the text defined in this span.
     */
    private final ImmutableList<SubtitleAnnotationElement> mAnnotationElements;

    /**
     * Decides in draw whether drawVerticalText or drawHorizontalText runs; fixed for the span's
     * lifetime.
     */
    private final boolean mIsVertical;

    /**
     * Only consulted in the constructor; the values it returns are cached in the fields below.
     */
    private final SubtitleConfig mSubtitleConfig;

    /**
     * Multiplier for annotation text size, annotation line height and annotation ascent offset,
     * e.g. text size 40 with scale 0.5 gives 20-unit annotations.
     */
    private final float mRubyScale;

    /**
     * Supplies the text size, width, writing mode, subtitle elements and every position used here;
     * this class computes no layout of its own.
     */
    private final TTMLV2CanvasUtil mCanvasUtil;
    /**
     * Base text is drawn at this size and annotations at this size times mRubyScale; getSize reads
     * the helper again instead of using this field.
     */
    private final float mTextSize;

    /**
     * May be null; it only matters as the value looked up in mRotationSupportedLangCodes.
     */
    private final String mCurrentLanguageCode;

    /**
     * First of three conditions that must all hold before a character in vertical text is drawn
     * rotated.
     */
    private final boolean mIsRotationOfCharactersEnabled;

    /**
     * Checked with contains against mCurrentLanguageCode.
     */
    @Nonnull
    private final Set<String> mRotationSupportedLangCodes;

    /**
     * Looked up with one-character strings built by String.valueOf(char), so an entry of any other
     * length never matches.
     */
    @Nonnull
    private final Set<String> mCharsToRotate;

    /**
     * Passed to Canvas.rotate, which takes degrees and turns clockwise on screen for positive
     * values.
     */
    private final float mDegreeOfRotation;

    @Nonnull
    private final PlaybackPmetMetricReporter mPmetMetricReporter;

    /**
     * Lets the helper's font shear be applied as paint skew on horizontal text.
     */
    private final boolean mIsHorizontalSubtitleFontShearEnabled;

    /**
     * Lets the helper's font shear be applied as paint skew on vertical text.
     */
    private final boolean mIsVerticalSubtitleFontShearEnabled;

    /**
     * Captures the base string and any annotation start inclusive, end exclusive
     * information about the base string.
     * The layout information for this string is captured through the supplied TTMLV2CanvasUtil.
     *
     * @param base Base string to be rendered.
     * @param annotations Annotations to the base string.
     * @param isVertical True if the text should be rendered vertical, False if the text should be rendered horizontally.
     * @param ttmlV2CanvasHelper Layout information for this subtitle.
     * @param languageCode language code of the current subtitle
     */
    public SubtitleSpan(@Nonnull final String base,
                        @Nonnull final ImmutableList<SubtitleAnnotationElement> annotations,
                        final boolean isVertical,
                        @Nonnull final TTMLV2CanvasUtil ttmlV2CanvasHelper,
                        @Nullable final String languageCode) {
        // Uses the shared SubtitleConfig and metric reporter singletons.
        this(base,
                annotations,
                isVertical,
                SubtitleConfig.getInstance(),
                ttmlV2CanvasHelper,
                languageCode,
                PlaybackPmetMetricReporter.getInstance());
    }

    /**
     * Package-private form that takes the config and reporter as arguments in place of the
     * singletons.
     */
    SubtitleSpan(@Nonnull final String base,
                 @Nonnull final ImmutableList<SubtitleAnnotationElement> annotations,
                 final boolean isVertical,
                 @Nonnull final SubtitleConfig subtitleConfig,
                 @Nonnull final TTMLV2CanvasUtil ttmlV2CanvasHelper,
                 @Nullable final String languageCode,
                 @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter) {

        // A null base, annotations list, config, helper or reporter throws NullPointerException
        // naming the argument; languageCode alone may be null.
        mBaseText = Preconditions.checkNotNull(base, "base");
        mAnnotationElements = Preconditions.checkNotNull(annotations, "annotations");
        mIsVertical = isVertical;
        mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");
        mRubyScale = mSubtitleConfig.getRubyToBaseScalingFactor();
        mCanvasUtil = Preconditions.checkNotNull(ttmlV2CanvasHelper, "TTMLV2CanvasHelper");
        mTextSize = mCanvasUtil.getTextSize();
        mCurrentLanguageCode = languageCode;
        mIsRotationOfCharactersEnabled = mSubtitleConfig.isRotationOfCharactersEnabled();
        mRotationSupportedLangCodes = mSubtitleConfig.getCharacterRotationSupportedLanguageCodes();
        mCharsToRotate = mSubtitleConfig.getCharactersToRotateInVerticalSubtitles();
        mDegreeOfRotation = mSubtitleConfig.getDegreeOfRotation();
        mPmetMetricReporter = Preconditions.checkNotNull(pmetMetricReporter, "pmetMetricReporter");
        // Reads the parameter, which is the same object stored in mSubtitleConfig.
        mIsHorizontalSubtitleFontShearEnabled = subtitleConfig.isHorizontalSubtitleFontShearEnabled();
        mIsVerticalSubtitleFontShearEnabled = subtitleConfig.isVerticalSubtitleFontShearEnabled();
    }

    /**
     * Return the width of this character sequence.
     *
     * @param paint          Paint instance
     * @param text           Current text
     * @param start          Start of the span
     * @param end            End of the span
     * @param fontMetricsInt Metrics associated with the font
     * @return Width of this subtitle span
     */
    @Override
    public int getSize(@Nonnull final Paint paint, final CharSequence text, final int start, final int end, @Nullable final Paint.FontMetricsInt fontMetricsInt) {

        // An empty or inverted range measures as zero width, matching draw, which draws nothing
        // for it.
        if (start >= end) {
            return DEFAULT_MEASURED_SIZE;
        }
        // The returned width comes from the layout helper, not from measuring the characters in
        // the range.
        paint.setTextSize(mCanvasUtil.getTextSize());
        return mCanvasUtil.getWidth();
    }

    /**
     * Draw this character sequence on the supplied Canvas, using the parameters.
     * @param canvas Target canvas
     * @param text Current text
     * @param start Text start
     * @param end Text end
     * @param x Start X point
     * @param top Top of the line
     * @param y Start Y position
     * @param bottom Bottom position for this line
     * @param paint Paint parameters
     */
    @Override
    public void draw(@Nonnull final Canvas canvas,
                     final CharSequence text,
                     final int start,
                     final int end,
                     final float x,
                     final int top,
                     final int y,
                     final int bottom,
                     @Nonnull final Paint paint) {

        if (start >= end) {
            return;
        }

        // Checked after the empty-range return, so an empty range with a null canvas returns
        // without throwing.
        Preconditions.checkNotNull(canvas, "Canvas");
        Preconditions.checkNotNull(paint, "Paint");

        // A shear of zero leaves the paint's skew untouched in both branches.
        final float fontShear = mCanvasUtil.getFontShear();

        if (mIsVertical) {
            // Vertical text uses the shear as given and horizontal text negates it, e.g. a shear
            // of 0.25 gives skewX 0.25 vertically and -0.25 horizontally; one metric is reported
            // per draw that applies it.
            if (mIsVerticalSubtitleFontShearEnabled && fontShear != 0) {
                paint.setTextSkewX(fontShear);
                mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics.toReportableString(SubtitlePmetMetrics.FONT_SHEAR));
            }
            drawVerticalText(canvas, paint);
        } else {
            if (mIsHorizontalSubtitleFontShearEnabled && fontShear != 0) {
                paint.setTextSkewX(-fontShear);
                mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics.toReportableString(SubtitlePmetMetrics.FONT_SHEAR));
            }
            drawHorizontalText(canvas, paint);
        }
    }

    /**
     * Draw horizontal text
     */
    private void drawHorizontalText(@Nonnull final Canvas canvas, @Nonnull final Paint paint) {
        int baseTextPositionX;
        // Y starts at 0 and only grows: each getHorizontalSubtitleTextPositionY result is added to
        // it, so rows stack downward across all elements.
        int baseTextPositionY = 0;
        int annotationTextPositionX;
        float annotationTextWidth;
        float annotationTextHeight;
        // Elements are drawn in list order, each below the previous one's rows.
        final List<SubtitleElement> subtitleElements = mCanvasUtil.getSubtitleElements();
        final SubtitleRegionWritingMode writingMode = mCanvasUtil.getWritingMode();

        for (final SubtitleElement subtitleElement : subtitleElements) {
            final String subtitleText = subtitleElement.getText();
            // X is fetched fresh per element, while Y carries over from the previous element.
            baseTextPositionX = mCanvasUtil.getHorizontalSubtitleTextPositionX(subtitleElement);
            final List<SubtitleAnnotationElement> beforeAnnotationElements = subtitleElement.getBeforeAnnotationElements();
            final List<SubtitleAnnotationElement> afterAnnotationElements = subtitleElement.getAfterAnnotationElements();

            // Y first advances by a ruby-scaled step so the shared annotation row sits above the
            // base line; all of this element's before-annotations use that one row.
            if (beforeAnnotationElements.size() > 0) {
                baseTextPositionY += mCanvasUtil.getHorizontalSubtitleTextPositionY(baseTextPositionY, mRubyScale);
                for (final SubtitleAnnotationElement annotationText : beforeAnnotationElements) {
                    annotationTextPositionX =
                            (int) mCanvasUtil.getAnnotationTextPositionX(subtitleElement, annotationText, baseTextPositionX);

                    // Annotation start (inclusive) and end (exclusive) index the whole base text;
                    // the width uses whatever text size the paint holds at this moment.
                    annotationTextWidth = paint.measureText(mBaseText.substring(annotationText.getStart(), annotationText.getEnd()));
                    // The annotation text size, e.g. 40 * 0.5 = 20.
                    annotationTextHeight = mTextSize * mRubyScale;
                    renderHorizontalAnnotationText(paint, canvas, annotationText, annotationTextPositionX
                            , baseTextPositionY, annotationTextWidth, annotationTextHeight, writingMode);
                    // One metric per annotation drawn.
                    mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics.toReportableString(SubtitlePmetMetrics.HORIZONTAL_SUBTITLE_WITH_BEFORE_ANNOTATION));
                }
            }

            // The base line advances Y with scale 1 and is drawn with that Y as its baseline.
            baseTextPositionY += mCanvasUtil.getHorizontalSubtitleTextPositionY(baseTextPositionY, DEFAULT_SCALE);
            renderHorizontalBaseText(canvas, paint, subtitleText, baseTextPositionX, baseTextPositionY, writingMode);

            if (afterAnnotationElements.size() > 0) {
                // After-annotations get their own row below the base line, sized by the ruby
                // scale.
                baseTextPositionY += mCanvasUtil.getHorizontalSubtitleTextPositionY(baseTextPositionY, mRubyScale);
                for (final SubtitleAnnotationElement annotationText : afterAnnotationElements) {
                    annotationTextPositionX =
                            (int) mCanvasUtil.getAnnotationTextPositionX(subtitleElement, annotationText, baseTextPositionX);
                    annotationTextWidth = paint.measureText(mBaseText.substring(annotationText.getStart(), annotationText.getEnd()));
                    annotationTextHeight = mTextSize * mRubyScale;
                    renderHorizontalAnnotationText(paint, canvas, annotationText, annotationTextPositionX
                            , baseTextPositionY, annotationTextWidth, annotationTextHeight, writingMode);
                    mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics.toReportableString(SubtitlePmetMetrics.HORIZONTAL_SUBTITLE_WITH_AFTER_ANNOTATION));
                }
            }
        }
    }

    /**
     * Draw vertical text
     */
    private void drawVerticalText(@Nonnull final Canvas canvas, @Nonnull final Paint paint) {
        int subtitleTextPositionX;
        int subtitleTextPositionY;
        int annotationTextPositionY;
        final List<SubtitleElement> subtitleElements = mCanvasUtil.getSubtitleElements();
        // The starting column comes from the helper; X then carries over to later elements, each
        // one moving it further.
        subtitleTextPositionX = mCanvasUtil.getVerticalSubtitleTextPositionX();
        // Ascent magnitude turns a cell-top Y into the baseline Y drawText expects, e.g. ascent
        // -30 gives 30, or 15 added for annotations at ruby scale 0.5; measured once with the
        // paint's current size.
        final int offSet = (int) Math.abs(paint.getFontMetrics().ascent);

        for (final SubtitleElement subtitleElement : subtitleElements) {
            // Y restarts from the helper for every element, unlike X.
            subtitleTextPositionY = mCanvasUtil.getVerticalSubtitleTextPositionY(subtitleElement);

            final List<SubtitleAnnotationElement> beforeAnnotationElements = subtitleElement.getBeforeAnnotationElements();
            final List<SubtitleAnnotationElement> afterAnnotationElements = subtitleElement.getAfterAnnotationElements();

            if (beforeAnnotationElements.size() > 0) {
                // X is stepped with BEFORE to open a ruby-width column for the annotations, then
                // stepped with AFTER once they are drawn so the base column starts past it.
                subtitleTextPositionX = mCanvasUtil.getVerticalSubtitleTextPositionX(subtitleTextPositionX, mRubyScale, Position.BEFORE);
                for (final SubtitleAnnotationElement annotationText : beforeAnnotationElements) {
                    annotationTextPositionY =
                            mCanvasUtil.getVerticalSubtitleAnnotationTextPositionY(subtitleTextPositionY, subtitleElement, annotationText);
                    // The scaled offset is added before the int cast, so the fraction is truncated
                    // once per annotation.
                    renderVerticalText(paint, canvas, annotationText.getAnnotationText(), subtitleTextPositionX, (int) (annotationTextPositionY + (offSet * mRubyScale)), mTextSize * mRubyScale, true);
                    mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics.toReportableString(SubtitlePmetMetrics.VERTICAL_SUBTITLES_WITH_BEFORE_ANNOTATION));
                }
                subtitleTextPositionX = mCanvasUtil.getVerticalSubtitleTextPositionX(subtitleTextPositionX, mRubyScale, Position.AFTER);
            }
            // The base column is bracketed by BEFORE and AFTER steps at scale 1; the
            // SubtitleElement overload is used so text-combine runs are honored.
            subtitleTextPositionX = mCanvasUtil.getVerticalSubtitleBaseTextPositionX(subtitleTextPositionX, DEFAULT_SCALE, subtitleElement, Position.BEFORE);
            renderVerticalText(paint, canvas, subtitleElement, subtitleTextPositionX, subtitleTextPositionY + offSet, mTextSize);
            subtitleTextPositionX = mCanvasUtil.getVerticalSubtitleBaseTextPositionX(subtitleTextPositionX, DEFAULT_SCALE, subtitleElement, Position.AFTER);
            // One metric per element drawn in vertical mode.
            mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics.toReportableString(SubtitlePmetMetrics.VERTICAL_SUBTITLES));

            if (afterAnnotationElements.size() > 0) {
                // After-annotations get the same BEFORE/AFTER bracket, placed to the right of the
                // base column's adjustment.
                subtitleTextPositionX = mCanvasUtil.getVerticalSubtitleTextPositionX(subtitleTextPositionX, mRubyScale, Position.BEFORE);
                for (final SubtitleAnnotationElement annotationText : afterAnnotationElements) {

                    annotationTextPositionY =
                            mCanvasUtil.getVerticalSubtitleAnnotationTextPositionY(subtitleTextPositionY, subtitleElement, annotationText);
                    renderVerticalText(paint, canvas, annotationText.getAnnotationText(), subtitleTextPositionX, (int) (annotationTextPositionY + (offSet * mRubyScale)), mTextSize * mRubyScale, true);
                    mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics.toReportableString(SubtitlePmetMetrics.VERTICAL_SUBTITLES_WITH_AFTER_ANNOTATION));
                }
                subtitleTextPositionX = mCanvasUtil.getVerticalSubtitleTextPositionX(subtitleTextPositionX, mRubyScale, Position.AFTER);
            }
        }
    }

    /**
     * Render horizontal base text
     */
    private void renderHorizontalBaseText(@Nonnull final Canvas canvas,
                                          @Nonnull final Paint paint,
                                          @Nonnull final String text,
                                          int x, final int y,
                                          final SubtitleRegionWritingMode writingMode) {

        // Reset here because an earlier annotation render may have left the paint at the ruby
        // size.
        paint.setTextSize(mTextSize);
        PlayerDLog.devf("TTMLV2: Rendering Text: %s, from (%s, %s)", text, x, y);

        // RLTB treats x as the right edge: each character's width is subtracted before drawing,
        // and the int compound assignment truncates each step, e.g. x 500 and width 40.6 draw the
        // first character at 459.
        switch (writingMode) {
            case RLTB:
                for (int indx = 0; indx < text.length(); indx++) {
                    final String c = String.valueOf(text.charAt(indx));
                    x -= paint.measureText(c);
                    canvas.drawText(c, x, y, paint);
                }
                break;
            // Other writing modes draw the whole string once with x as its left start.
            default:
                canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * Render horizontal annotation text.
     */
    private void renderHorizontalAnnotationText(@Nonnull final Paint paint,
                                                @Nonnull final Canvas canvas,
                                                @Nonnull final SubtitleAnnotationElement annotationText,
                                                int x,
                                                final int y,
                                                final float annotationTextWidth,
                                                final float annotationTextHeight,
                                                final SubtitleRegionWritingMode writingMode) {

        // The annotation height is used directly as the paint's text size.
        paint.setTextSize(annotationTextHeight);
        final String text = annotationText.getAnnotationText();

        switch (writingMode) {
            // Unlike the base text, each character is drawn at x before x moves left by its width,
            // so the first character begins at x and the rest sit to its left.
            case RLTB:
                PlayerDLog.devf("TTMLV2: Rendering annotation Text: %s, from (%s, %s)", text, x, y);
                for (int indx = 0; indx < text.length(); indx++) {
                    final String c = String.valueOf(text.charAt(indx));
                    canvas.drawText(c, x, y, paint);
                    x -= paint.measureText(c);
                }
                break;
            default:
                PlayerDLog.devf("TTMLV2: Rendering annotation Text: %s, from (%s, %s)", text, x, y);
                canvas.drawText(annotationText.getAnnotationText(), x, y, paint);
        }
    }

    /**
     * Render vertical text
     */
    private void renderVerticalText(@Nonnull final Paint paint,
                                    @Nonnull final Canvas canvas,
                                    @Nonnull final String text,
                                    int x,
                                    int y,
                                    final float textHeight,
                                    final boolean isAnnotation) {

        // The caller's height, already ruby-scaled for annotations, drives both glyph size and the
        // rotated-character advance.
        paint.setTextSize(textHeight);
        PlayerDLog.devf("TTMLV2: VerticalText: %s, Rendering at (%s, %s)", text, x, y);
        // Characters are stacked top to bottom, one cell each.
        for (int indx = 0; indx < text.length(); indx++) {
            final String c = String.valueOf(text.charAt(indx));
            // All three conditions must hold; a rotated character then advances Y by its measured
            // width plus the spacing factor instead of by a line height, since its width now runs
            // along the column.
            if (mIsRotationOfCharactersEnabled && mCharsToRotate.contains(c) && mRotationSupportedLangCodes.contains(mCurrentLanguageCode)) {
                renderRotatedVerticalText(canvas, paint, c, x, y, isAnnotation);
                y += paint.measureText(c) + mCanvasUtil.getSpacingFactor();
                continue;
            }

            // Center the character horizontally within the line
            final int renderXCoord = (int) (x + ((isAnnotation ? mCanvasUtil.getLineHeight() * mRubyScale : mCanvasUtil.getLineHeight()) - paint.measureText(c)) / 2);
            // e.g. line height 48 and glyph width 40 draw at x + 4; as an annotation at ruby 0.5
            // the cell is 24, so a 20-wide glyph draws at x + 2.
            canvas.drawText(c, renderXCoord, y, paint);
            float lineHeight = mCanvasUtil.getLineHeight();
            if (isAnnotation) {
                lineHeight *= mRubyScale;
            }

            // Only the line height is ruby-scaled; the gap is the same for base and annotation
            // text, e.g. 48 * 0.5 + 4 = 28 per annotation character.
            y += lineHeight + mCanvasUtil.getLineGap();
        }
    }

    /**
     * This renders a particular vertical subtitle.  If this subtitle has a ttml tts:text-combine attribute set, it
     * renders the text accordingly otherwise renders the text without any special handling.
     *
     * @param paint the paint to use for rendering.
     * @param canvas the canvas to render to.
     * @param subtitleElement the subtitle element to render
     * @param x the starting X coordinate for the rendering.
     * @param y the starting Y coordinate for the rendering.
     * @param textHeight the font size
     */
    private void renderVerticalText(@Nonnull final Paint paint,
                                    @Nonnull final Canvas canvas,
                                    @Nonnull final SubtitleElement subtitleElement,
                                    final int x,
                                    int y,
                                    final float textHeight)
    {
        paint.setTextSize(textHeight);
        // This branch relies on the style list being non-empty, since get(0) on an empty list
        // throws IndexOutOfBoundsException.
        if (subtitleElement.hasTextCombineElements()) {
            // The cursor indexes the whole base text, not a position relative to this element.
            int cursor = subtitleElement.getStartIndex();
            final List<SubtitleTextStyle> elements = subtitleElement.getSubtitleTextCombineStyleElements();

            int index = 0;
            // index always names the next style to fetch, so it is one past the style being waited
            // for.
            SubtitleTextStyle subtitleTextStyle = elements.get(index++);
            while (cursor < subtitleElement.getEndIndex()) {
                // A style's start and end are both inclusive, hence end + 1 in substring; e.g.
                // start 5, end 6 draws two characters side by side in one cell and moves the
                // cursor by 2.
                if (cursor == subtitleTextStyle.getStart()) {
                    final String text = mBaseText.substring(subtitleTextStyle.getStart(), subtitleTextStyle.getEnd() + 1);
                    int renderXCoord = x;
                    // The cast applies to the difference before integer division, e.g. width 61.0
                    // and line height 48 give 13 / 2 = 6, so the run is drawn at x - 6, spilling
                    // equally past both sides of the column.
                    renderXCoord -= (int) (paint.measureText(text) - mCanvasUtil.getLineHeight()) / 2;

                    canvas.drawText(text, renderXCoord, y, paint);
                    // Styles must be in ascending start order: once the last is used the cursor is
                    // past its start, so the remaining characters take the single-character
                    // branch, and a style whose start is already passed is never matched.
                    if (index < elements.size()) {
                        subtitleTextStyle = elements.get(index++);
                    }

                    cursor += text.length();
                    // The whole combined run takes a single cell height.
                    y += mCanvasUtil.getLineHeight() + mCanvasUtil.getLineGap();
                } else {
                    final String text = String.valueOf(mBaseText.charAt(cursor));
                    // Same rotation rule as the String overload, always at base scale since this
                    // path draws only base text.
                    if (mIsRotationOfCharactersEnabled && mCharsToRotate.contains(text) && mRotationSupportedLangCodes.contains(mCurrentLanguageCode)) {
                        renderRotatedVerticalText(canvas, paint, text, x, y, false);
                        y += paint.measureText(text) + mCanvasUtil.getSpacingFactor();
                    } else {
                        int renderXCoord = x;
                        renderXCoord -= (int) (paint.measureText(text) - mCanvasUtil.getLineHeight()) / 2;
                        canvas.drawText(text, renderXCoord, y, paint);
                        y += mCanvasUtil.getLineHeight() + mCanvasUtil.getLineGap();
                    }
                    cursor++;
                }
            }
            // One metric per element drawn with text-combine styles.
            mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics.toReportableString(SubtitlePmetMetrics.TEXT_COMBINE));
        } else {
            // Without combine styles the element's text goes character by character through the
            // String overload as base text.
            renderVerticalText(paint, canvas,
                    subtitleElement.getText(), x, y, textHeight, false);
        }
    }

    /**
     * Render a character rotated by the configured degree of rotation.
     */
    private void renderRotatedVerticalText(@Nonnull final Canvas canvas,
                                           @Nonnull final Paint paint,
                                           @Nonnull final String text,
                                           int x,
                                           int y,
                                           final boolean isAnnotation) {
        // The unscaled line height is used for centering even when isAnnotation is true; only the
        // origin shift below is scaled.
        final float lineHeight = mCanvasUtil.getLineHeight();
        // Moves the origin to the right edge of the cell, so a rotation of 90 degrees, for
        // example, swings the glyph down and leftward into the cell.
        x += isAnnotation ? lineHeight * mRubyScale : lineHeight;
        // Converts the baseline Y the callers passed back into the top of the cell, measured with
        // the paint's current size.
        y -= Math.abs(paint.getFontMetrics().ascent);
        // Centers the glyph along the column, e.g. line height 48 and width 40 give an offset of
        // 4.
        final float xCorrectionFactor = (lineHeight - paint.measureText(text)) / 2;
        final int xCorrect = (int) xCorrectionFactor;
        // save and restore limit the translate and rotate to this one character.
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(mDegreeOfRotation);
        // Placing the baseline one ascent past the rotated origin puts the glyph's top at the
        // origin.
        canvas.drawText(text, xCorrect, Math.abs(paint.getFontMetrics().ascent), paint);
        canvas.restore();
        mPmetMetricReporter.reportSubtitleMetrics(SubtitlePmetMetrics.toReportableString(SubtitlePmetMetrics.ROTATED_TEXT));
    }
}
