/*
 * Lays out one TTML v2 subtitle cue on a canvas: it splits the cue text into lines, attaches ruby
 * annotations to the line that holds them, and measures the box the text and annotations need.
 * Construction reads fonts from the TextView and placement defaults from SubtitleConfig. init()
 * must run once before the size and position getters give real values; until then they fall back
 * to zero or to the given input. Callers then ask for per-line X/Y positions for horizontal or
 * vertical writing modes, and for gravity, extent, origin, shear and font style taken from the
 * region and style elements. All measuring goes through one shared Paint whose text size is set
 * again before each measurement.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import com.amazon.avod.core.subtitle.Position;
import com.amazon.avod.core.subtitle.SubtitleFontStyleType;
import com.amazon.avod.core.subtitle.SubtitleRegionWritingMode;
import com.amazon.avod.core.subtitle.SubtitleTextAlignmentType;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TTMLV2CanvasUtil {

    //Default subtitle placement is bottom aligned center
    private static final String SUBTITLE_POSITION_LEFT = "left";
    private static final String SUBTITLE_POSITION_RIGHT = "right";
    private static final String SUBTITLE_POSITION_BOTTOM = "bottom";
    private static final String SUBTITLE_POSITION_TOP = "top";
    private static final String DEFAULT_DELIMITER = " ";
    private static final int DEFAULT_SUBTITLE_PLACEMENT_BOUNDARY = 50;
    private static final int DEFAULT_MEASURED_SIZE = 0;
    /**
     * Cue text is split on the platform line separator, so each entry of mSubtitleElements is the
     * text between two separators.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private final TextView mTextView;
    private final SubtitleTextElement mSubtitleTextElement;
    /**
     * The TextView's own Paint is shared by every measuring method. Methods that scale it for ruby
     * text set it back to mTextSize afterwards, and most others set mTextSize before measuring.
     */
    private final Paint mPaint;
    private final boolean mIsVertical;
    private final float mRubyScale;
    private final float mTextSize;
    private final boolean mIsRotationOfCharactersEnabled;
    private final Set<String> mCharsToRotate;
    private final float mRotatedCharactersSpacingFactor;
    private final Dimension mHorizontalSubtitleExtent;
    private final Dimension mVerticalSubtitleExtent;
    private final Dimension mSubtitleTopOrigin;
    private final Dimension mSubtitleLeftOrigin;
    private final Dimension mSubtitleRightOrigin;
    private final Dimension mSubtitleBottomOrigin;

    /**
     * These references stay null until init() runs. Several getters use null as a sign that layout
     * has not been calculated yet.
     */
    private AtomicReference<SubtitleRegionWritingMode> mWritingMode;

    private List<SubtitleElement> mSubtitleElements;

    private AtomicReference<Integer> mCalculatedWidth;
    private AtomicReference<Integer> mCalculatedHeight;

    public TTMLV2CanvasUtil(@Nonnull final TextView textView,
                            @Nonnull final SubtitleTextElement subtitleTextElement,
                            final boolean isVertical) {
        this(textView, subtitleTextElement, isVertical , SubtitleConfig.getInstance());
    }

    TTMLV2CanvasUtil(@Nonnull final TextView textView,
                     @Nonnull final SubtitleTextElement subtitleTextElement,
                     final boolean isVertical,
                     @Nonnull final SubtitleConfig sharedPreference) {
        mTextView = Preconditions.checkNotNull(textView, "textView");
        mSubtitleTextElement = Preconditions.checkNotNull(subtitleTextElement, "SubtitleTextElement");
        mPaint = Preconditions.checkNotNull(textView.getPaint(), "paint");
        mIsVertical = isVertical;
        mRubyScale = sharedPreference.getRubyToBaseScalingFactor();
        mTextSize = mTextView.getTextSize();
        mIsRotationOfCharactersEnabled = sharedPreference.isRotationOfCharactersEnabled();
        mCharsToRotate = sharedPreference.getCharactersToRotateInVerticalSubtitles();
        mRotatedCharactersSpacingFactor = sharedPreference.getSpacingScaleAroundVerticalSubtitlesRotatedCharacters();
        mHorizontalSubtitleExtent = Dimension.from(sharedPreference.getHorizontalSubtitleExtent());
        mVerticalSubtitleExtent = Dimension.from(sharedPreference.getVerticalSubtitleExtent());
        mSubtitleTopOrigin = Dimension.from(sharedPreference.getSubtitleTopOrigin());
        mSubtitleLeftOrigin = Dimension.from(sharedPreference.getSubtitleLeftOrigin());
        mSubtitleRightOrigin = Dimension.from(sharedPreference.getSubtitleRightOrigin());
        // Unlike the other three origins, the bottom origin comes from the attribute defaults, not
        // from SubtitleConfig.
        mSubtitleBottomOrigin = SubtitleAttribute.Defaults.ORIGIN;
    }


    /**
     * Order matters here: lines are built first, the writing mode is fixed next because annotation
     * placement reads it, and dimensions are calculated last because they include annotation
     * heights and offsets.
     */
    public void init() {
        final String subtitleTextLineSeparator = LINE_SEPARATOR;
        int separatorLength = subtitleTextLineSeparator.length();
        //The subtitle string that contains \n for separators
        final String subtitleText = mSubtitleTextElement.getSubtitleText();

        final TreeMap<Integer, SubtitleElement> subtitleElementsTreeMap = new TreeMap<>();
        mSubtitleElements = new ArrayList<>();
        int startIndex = 0;
        int endIndex;
        // Start indices are offsets into the full cue text. For "ab\ncd" with a one-char
        // separator, "ab" covers 0..2, the next start is 2+1=3, and "cd" covers 3..5. String.split
        // drops trailing empty strings, so trailing blank lines produce no element.
        for (String line : subtitleText.split(subtitleTextLineSeparator)) {
            endIndex = startIndex + line.length();
            final SubtitleElement element =
                    new SubtitleElement(startIndex, endIndex, line,
                            new ArrayList<SubtitleAnnotationElement>(),
                            new ArrayList<SubtitleAnnotationElement>(),
                            getSubtitleTextCombineStyleElements(startIndex, endIndex));
            // The map is keyed by each line's start offset, so floorEntry can later find the line
            // holding a given character offset.
            subtitleElementsTreeMap.put(startIndex, element);
            mSubtitleElements.add(element);
            startIndex = endIndex + separatorLength;
        }

        if (mSubtitleTextElement.getRegionElement() == null) {
            // With no region, the writing mode falls back to top-to-bottom right-to-left for
            // vertical text and left-to-right for horizontal text.
            mWritingMode = new AtomicReference<>(mIsVertical ? SubtitleRegionWritingMode.TBRL : SubtitleRegionWritingMode.LRTB);
        } else {
            mWritingMode = new AtomicReference<>(mSubtitleTextElement.getRegionElement().getWriteMode());
        }

        for (SubtitleAnnotationElement element : mSubtitleTextElement.getAnnotationElements()) {
            // floorEntry returns the line with the greatest start at or before the annotation
            // start. The annotation is dropped if no line starts that early or if the annotation
            // ends past that line's end.
            final Map.Entry<Integer, SubtitleElement> subtitleElementEntry = subtitleElementsTreeMap.floorEntry(element.getStart());
            if (subtitleElementEntry == null || subtitleElementEntry.getValue().getEndIndex() < element.getEnd()) {
                PlayerDLog.logf("TTMLV2: Current annotation element is not falling into any subtitle line "
                        + "window, dropping SubtitleElement: %s", element);
            } else {
                updateSubtitleElementWithAnnotations(subtitleElementEntry, element);
            }
        }
        calculateDimensions();
    }

    @Nonnull
    List<SubtitleTextStyle> getSubtitleTextCombineStyleElements(int startIndex, int endIndex) {
        final List<SubtitleTextStyle> subtitleTextCombineStyleElements = new ArrayList<>();
        for (SubtitleTextStyle textStyleElement : mSubtitleTextElement.getTextStyles()) {
            if (textStyleElement.hasTextCombineTag()
                    && (textStyleElement.getStart()) >= startIndex
                    && (textStyleElement.getEnd()) <= endIndex) {
                subtitleTextCombineStyleElements.add(textStyleElement);
            }
        }
        return subtitleTextCombineStyleElements;
    }

    //calculate and store the TextView's dimensions
    private void calculateDimensions() {
        // Here textWidth sums the thickness of every line (line height plus any ruby rows), and
        // textHeight keeps the longest line length along the writing direction, including
        // annotation overhang.
        mPaint.setTextSize(mTextSize);

        //textWidth and textHeight are internal parameters for this method
        int textWidth = DEFAULT_MEASURED_SIZE;
        int textHeight = DEFAULT_MEASURED_SIZE;
        int lineDimension;

        float annotationHeight;
        float measuredSize;

        for (SubtitleElement element : mSubtitleElements) {
            lineDimension = mTextView.getLineHeight();

            //if the text is of type TextCombine, we measure the size differently
            //from that of a non-combine text. We measure the width of each TextStyleElement
            //that has textCombined.

            if (mIsVertical && element.hasTextCombineElements()) {
                // In vertical mode a combined run is drawn across the column, so a wide run can
                // make the column thicker than a normal line.
                lineDimension = Math.max(lineDimension, measureWidthForTextCombineText(element));
                textHeight = Math.max(textHeight,
                        measureHeightForTextCombineElementWithOffSets(element));
            } else {
                measuredSize = getSubtitleTextLineMeasuredSize(element);
                textHeight = (int) Math.max(textHeight, measuredSize);
            }

            // Each side that has annotations adds one ruby row of lineHeight * mRubyScale.
            // Example: line height 40, scale 0.5, annotations over and under gives 40 + 20 + 20 =
            // 80.
            if (element.getBeforeAnnotationElements().size() > 0) {
                annotationHeight = mTextView.getLineHeight() * mRubyScale;
                lineDimension += annotationHeight;
            }

            if (element.getAfterAnnotationElements().size() > 0) {
                annotationHeight = mTextView.getLineHeight() * mRubyScale;
                lineDimension += annotationHeight;
            }


            textWidth += lineDimension;
        }

        mCalculatedWidth = new AtomicReference<>(0);
        mCalculatedHeight = new AtomicReference<>(0);
        // The two totals swap roles by orientation: vertical lines are columns, so their summed
        // thickness is the width. Horizontal lines are stacked rows, so the sum becomes the height
        // and the longest line becomes the width. Padding is added on each side.
        mCalculatedWidth.set((mIsVertical ? textWidth : textHeight)
                + mTextView.getPaddingLeft() + mTextView.getPaddingRight());
        mCalculatedHeight.set((!mIsVertical ? textWidth : textHeight)
                + mTextView.getPaddingTop() + mTextView.getPaddingBottom());

        PlayerDLog.devf("TTMLV2: TextView dimensions, Width: %s, Height: %s",
                mCalculatedWidth.get(), mCalculatedHeight.get());
    }

    private int measureWidthForTextCombineText(@Nonnull SubtitleElement combineTextElement) {
        mPaint.setTextSize(mTextSize);
        int measuredWidth = DEFAULT_MEASURED_SIZE;
        final List<SubtitleTextStyle> textCombineTextElements = combineTextElement.getSubtitleTextCombineStyleElements();
        final String subtitleText = mSubtitleTextElement.getSubtitleText();

        for (SubtitleTextStyle textCombine : textCombineTextElements) {
            // Annotation and style end indices are used as inclusive, so the substring runs to
            // getEnd() + 1.
            final String textToMeasure = subtitleText.substring(textCombine.getStart(), textCombine.getEnd() + 1);
            final float sizeEachCombineText = mPaint.measureText(textToMeasure);
            measuredWidth = (int) Math.max(measuredWidth, sizeEachCombineText);
        }

        // The result is the widest combined run measured horizontally, plus one line gap.
        return (int) (measuredWidth + getLineGap());
    }

    private int measureHeightForTextCombineText(@Nonnull SubtitleElement combineTextElement) {
        // Each character first counts as one line height plus gap, then every combined run takes
        // back (end - start) line heights, so the run fills the height of one character. Example:
        // 5 chars, one run from 2 to 4: 5 slots minus 2 heights leaves the run as one slot.
        int measuredHeight = (int) (combineTextElement.getText().length()
                * (mTextView.getLineHeight() + getLineGap()));
        final List<SubtitleTextStyle> textCombineTextElements = combineTextElement.getSubtitleTextCombineStyleElements();

        for (SubtitleTextStyle textCombine : textCombineTextElements) {
            measuredHeight -= (textCombine.getEnd() - textCombine.getStart()) * mTextView.getLineHeight();
        }

        return measuredHeight;
    }

    private int measureHeightForTextCombineElementWithOffSets(
            @Nonnull SubtitleElement textCombineTextElement) {
        // Adds to the combine-aware height the largest front and largest back overhang from the
        // annotations on either side.
        final int height = (int) (measureHeightForTextCombineText(textCombineTextElement)
                + Math.max(
                getMaxFrontOffSet(textCombineTextElement, textCombineTextElement.getBeforeAnnotationElements()),
                getMaxFrontOffSet(textCombineTextElement, textCombineTextElement.getAfterAnnotationElements())
        )
                + Math.max(
                getMaxBackOffSet(textCombineTextElement, textCombineTextElement.getBeforeAnnotationElements()),
                getMaxBackOffSet(textCombineTextElement, textCombineTextElement.getAfterAnnotationElements())
        ));

        return (height);
    }

    //The calculated "size" of a subtitle text in a canvas
    //Return the calulcated TextView width when in horizontal mode, otherwise
    //Return the calculated TextView height
    private float getSubtitleTextLineMeasuredSize(@Nonnull final SubtitleElement element) {

        mPaint.setTextSize(mTextSize);
        final String text = element.getText();
        // Horizontal lines are measured as one string. Vertical lines are measured one character
        // at a time.
        float measuredSize = mIsVertical ?
                getMeasuredSizeOfVerticalSubtitleText(text) : mPaint.measureText(text);

        // The larger front and back overhang of annotations on either side is added, so ruby text
        // wider than its base text still fits in the measured size.
        measuredSize += Math.max(
                getMaxFrontOffSet(element, element.getBeforeAnnotationElements()),
                getMaxFrontOffSet(element, element.getAfterAnnotationElements())
        );

        measuredSize += Math.max(
                getMaxBackOffSet(element, element.getBeforeAnnotationElements()),
                getMaxBackOffSet(element, element.getAfterAnnotationElements())
        );

        return measuredSize;
    }

    //This method is calculate the size of a vertical subtitle
    private float getMeasuredSizeOfVerticalSubtitleText(@Nonnull String textToMeasure) {
        float measuredSize = DEFAULT_MEASURED_SIZE;
        // The font height (descent minus ascent) is the advance for each upright character in a
        // vertical column.
        float textHeight = mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent;

        for (int i = 0, textLength = textToMeasure.length(); i < textLength; i++) {
            final String currentChar = String.valueOf(textToMeasure.charAt(i));
            // Characters marked for rotation lie sideways, so they advance by their horizontal
            // width plus the spacing reserve and line gap. Others advance by font height plus line
            // gap. Example: 3 upright chars, font height 30, gap 4 gives 102.
            measuredSize += (mIsRotationOfCharactersEnabled
                    && mCharsToRotate.contains(currentChar))
                    ? (mPaint.measureText(currentChar) + getSpacingFactor() + getLineGap())
                    : (getLineGap() + textHeight);

        }

        return measuredSize;
    }

    //This methods returns the spacing that needs to be reserved in order to avoid
    //vertical rotated characters from overlapping with the before, and after annotation text.
    public float getSpacingFactor() {
        // The reserve scales with the line height, so it follows any font-size change.
        return (getLineHeight() * mRotatedCharactersSpacingFactor);
    }

    //mid-point of the base text within an annotation window
    float getBaseTextMidPoint(
            @Nonnull final SubtitleElement subtitleElement,
            @Nonnull final SubtitleAnnotationElement annotationElement) {
        mPaint.setTextSize(mTextSize);
        final float textHeight = mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent;

        final String subtitleText = mSubtitleTextElement.getSubtitleText();
        // The two substrings run from the line start to just before the annotation and to its
        // inclusive end. Their sizes mark where the annotated base span starts and ends, and the
        // average of the two is its centre.
        final String beforeText = subtitleText.substring(subtitleElement.getStartIndex(), annotationElement.getStart());
        final String betweenText = subtitleText.substring(subtitleElement.getStartIndex(), annotationElement.getEnd() + 1);

        // Vertical text is measured as character count times font height, not as glyph widths.
        float beforeTextSize = mIsVertical ? (beforeText.length() * textHeight) : mPaint.measureText(beforeText);
        float betweenTextSize = mIsVertical ? (betweenText.length() * textHeight) : mPaint.measureText(betweenText);
        float middTextSize = (beforeTextSize + betweenTextSize) / 2;
        return middTextSize;
    }

    //mid-point of the base text, where text-combine segments take up a single character's height
    private int getBaseTextMidPointWithTextCombine(
            @Nonnull final SubtitleElement subtitleElement,
            @Nonnull final SubtitleAnnotationElement annotationElement
    ) {
        mPaint.setTextSize(mTextSize);
        final float textHeight = mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent;

        List<SubtitleTextStyle> textCountPerLine = subtitleElement.getSubtitleTextCombineStyleElements();

        // The annotation's centre character index is taken relative to the line start, and its far
        // edge is turned into a height by counting one font height per character.
        final float beforeTextIndex = (annotationElement.getStart() + annotationElement.getEnd()) / 2;
        float baseTextMidPoint = (beforeTextIndex - subtitleElement.getStartIndex() + 1) * textHeight;
        // Each combined run that ends before that index takes up only one character slot, so its
        // extra characters are taken off.
        for (SubtitleTextStyle l : textCountPerLine) {
            if (l.getEnd() < beforeTextIndex) {
                baseTextMidPoint -= (l.getEnd() - l.getStart()) * textHeight;
            }
        }

        // For an odd centre index, half a character height is added to move the point into the
        // middle of the slot.
        baseTextMidPoint += ((int) beforeTextIndex % 2 == 0 ? 0 : (textHeight / 2));
        return (int) baseTextMidPoint;
    }

    //mid-point of the anotation text
    float getAnnotationTextMidPoint(@Nonnull final SubtitleAnnotationElement annotationElement) {
        // Ruby text is measured at the scaled size, and the Paint is set back to the base size
        // before returning so later measurements are not affected.
        mPaint.setTextSize(mTextSize * mRubyScale);
        final String annotationText = annotationElement.getAnnotationText();
        final float textHeight = mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent;

        // Returns half the annotation's length along the writing direction, so a centred
        // annotation extends this far each side of the base midpoint.
        float annotationTextSize = mIsVertical? (annotationText.length() * textHeight) :
            mPaint.measureText(annotationText);
        mPaint.setTextSize(mTextSize);

        return annotationTextSize / 2;
    }

    //there is a chance when the base text is shorter than than the annotation text
    //in such case we have to pad the result text by a front offset. The front offset is the measured
    //difference between the annotation mid point, and the base text mid point
    float getSubtitleElementFrontOffset(
            @Nonnull final SubtitleElement subtitleElement,
            @Nonnull final SubtitleAnnotationElement annotationElement) {
        // A negative difference means the annotation's leading half runs past the start of the
        // line. Example: base mid 20, annotation mid 30 gives an offset of 10. A zero or positive
        // difference gives no offset.
        float offSet = (getBaseTextMidPoint(subtitleElement, annotationElement)
                - getAnnotationTextMidPoint(annotationElement));

        if (offSet < 0f) {
            return Math.abs(offSet);
        }
        return 0.0f;
    }

    private float getMaxFrontOffSet(
            @Nonnull final SubtitleElement subtitleElement,
            @Nonnull final List<SubtitleAnnotationElement> annotationElements) {

        float frontOffSet = 0.0f;
        // The largest overhang among the annotations wins. An empty list gives 0.
        for (SubtitleAnnotationElement rubyElement : annotationElements) {
            float calculatedFrontOfSet = getSubtitleElementFrontOffset(subtitleElement, rubyElement);
            frontOffSet = Math.max(frontOffSet, calculatedFrontOfSet);
        }

        return frontOffSet;
    }

    private float getMaxBackOffSet(
            @Nonnull final SubtitleElement subtitleElement,
            @Nonnull final List<SubtitleAnnotationElement> annotationElements) {

        float backOffSet = 0.0f;
        for (SubtitleAnnotationElement rubyElement : annotationElements) {
            // Lines with combined runs measure overhang with combine-aware heights, because their
            // character count does not match their drawn length.
            float calculatedBackOffSet =
                    subtitleElement.hasTextCombineElements() ?
                            getSubtitleElementWithTextCombineBackOffset(subtitleElement, rubyElement)
                            : getSubtitleElementBackOffset(subtitleElement, rubyElement);

            backOffSet = Math.max(backOffSet, calculatedBackOffSet);
        }

        return backOffSet;
    }

    //there is a chance when the base text is shorter than than the annotation text
    //in such case we have to pad the result text by a back offset. The back offset is the measured
    //difference between the annotation mid point, the length of the base text, and the base text mid point
    float getSubtitleElementBackOffset(
            @Nonnull final SubtitleElement subtitleElement,
            @Nonnull SubtitleAnnotationElement annotationElement) {

        mPaint.setTextSize(mTextSize);
        float midStringPoint;
        final float textHeight = mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent;

        final String lineText = subtitleElement.getText();
        float lengthSubtitleText =
                mIsVertical ? (lineText.length() * textHeight) : mPaint.measureText(lineText);

        midStringPoint = getBaseTextMidPoint(subtitleElement, annotationElement);
        float annotationMid = getAnnotationTextMidPoint(annotationElement);
        // The annotation's trailing edge sits at baseMid + annotationMid. If that passes the line
        // length, the excess is the back offset. Example: length 100, base mid 90, annotation mid
        // 20 gives 10.
        float rubyBackOffset = (lengthSubtitleText - midStringPoint - annotationMid);

        return (rubyBackOffset < 0f) ? Math.abs(rubyBackOffset) : 0.0f;
    }

    float getSubtitleElementWithTextCombineBackOffset(
            @Nonnull final SubtitleElement subtitleElement,
            @Nonnull SubtitleAnnotationElement annotationElement) {

        mPaint.setTextSize(mTextSize);
        float midStringPoint;
        //for text combine text vertical height will be the height of textStyleElement
        final int textHeight = measureHeightForTextCombineText(subtitleElement);

        midStringPoint = getBaseTextMidPointWithTextCombine(subtitleElement, annotationElement);
        float annotationMid = getAnnotationTextMidPoint(annotationElement);
        float rubyBackOffset = textHeight - midStringPoint - annotationMid;

        return (rubyBackOffset < 0f) ? Math.abs(rubyBackOffset) : 0.0f;
    }

    private void updateSubtitleElementWithAnnotations(
            @Nonnull final Map.Entry<Integer, SubtitleElement> element,
            @Nonnull final SubtitleAnnotationElement annotationElement) {

        // Sides are mapped to the before or after list by writing mode. In right-to-left columns,
        // LEFT falls after the text and RIGHT before it, and left-to-right columns reverse this.
        // For any other writing mode, LEFT and RIGHT annotations are logged and not attached. OVER
        // and UNDER always map to before and after.
        switch (annotationElement.getTextPosition()) {
            case LEFT:
                if (mWritingMode.get() == SubtitleRegionWritingMode.TBRL) {
                    element.getValue().getAfterAnnotationElements().add(annotationElement);
                } else if (mWritingMode.get() == SubtitleRegionWritingMode.TBLR) {
                    element.getValue().getBeforeAnnotationElements().add(annotationElement);
                } else {
                    PlayerDLog.warnf("TTMLV2: annotationElement: %s, has invalid writingMode: %s", annotationElement, mWritingMode.get());
                }
                break;
            case RIGHT:
                if (mWritingMode.get() == SubtitleRegionWritingMode.TBRL) {
                    element.getValue().getBeforeAnnotationElements().add(annotationElement);
                } else if (mWritingMode.get() == SubtitleRegionWritingMode.TBLR) {
                    element.getValue().getAfterAnnotationElements().add(annotationElement);
                } else {
                    PlayerDLog.warnf("TTMLV2: annotationElement: %s, has invalid writingMode: %s", annotationElement, mWritingMode.get());
                }
                break;
            case OVER:
                element.getValue().getBeforeAnnotationElements().add(annotationElement);
                break;
            case UNDER:
                element.getValue().getAfterAnnotationElements().add(annotationElement);
                break;
            default:
                PlayerDLog.warnf("TTMLV2: annotationElement: %s, has invalid TextPosition", annotationElement);
        }
    }

    //Gap between the line height and the height of the font at the base text size
    public float getLineGap() {
        mPaint.setTextSize(mTextSize);  //reset to default textSize

        // Rounded up so the gap is a whole pixel. Example: line height 40, font height 37.5 gives
        // 3.
        return (float) Math.ceil(Math.abs(
                (mTextView.getLineHeight() -
                        (mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent))));
    }

    //the size of the baseText
    public float getTextSize() {
        return mTextSize;
    }

    //the size of the line height
    public float getLineHeight() {
        return mTextView.getLineHeight();
    }

    public int getPaddingTop() {
        return mTextView.getPaddingTop();
    }

    public int getPaddingBottom() {
        return mTextView.getPaddingBottom();
    }

    public int getPaddingLeft() {
        return mTextView.getPaddingLeft();
    }

    public int getPaddingRight() {
        return mTextView.getPaddingRight();
    }

    @Nonnull
    public SubtitleRegionWritingMode getWritingMode() {
        // Before init() has set the mode, this derives the same default init() would use when
        // there is no region.
        return (mWritingMode != null) ? mWritingMode.get() :
                (mIsVertical ? SubtitleRegionWritingMode.TBRL : SubtitleRegionWritingMode.LRTB);
    }


    //Fontshear to apply to subtitle text
    // The Shear  specifies a skew of the x-axis by the angle
    //of specified in tts:fontShear relative to the y-axis.If the tts:fontShear
    //property is not present, glyphs shall be rendered with a zero-degree skew.
    public float getFontShear() {
        // Any missing style, missing attribute, null parse or ParseException yields 0, meaning no
        // skew.
        final String fontShear = (mSubtitleTextElement.getStyleElement() == null) ?
                null : mSubtitleTextElement.getStyleElement().getFontShear();

        if (fontShear != null) {
            try {
                final DecimalFormat decimalFormat = new DecimalFormat();
                // DecimalFormat uses the default locale and parses the leading number of the
                // string.
                final Number number = decimalFormat.parse(fontShear);
                if (number != null) {
                    //the value from fontShear is a percentage, converted here to a fraction
                    final float shear = number.floatValue() / 100;
                    return shear;
                } else {
                    PlayerDLog.warnf("Parser returned null value while parsing %s to float", fontShear);
                    return DEFAULT_MEASURED_SIZE;
                }
            } catch (ParseException e) {
                PlayerDLog.warnf(
                        "Encountered ParseException with converting %s to float. Exception message: %s",
                        fontShear,
                        e.getMessage()
                );
                return DEFAULT_MEASURED_SIZE;
            }
        } else {
            return DEFAULT_MEASURED_SIZE;
        }
    }

    //Default horizontal positionX placement is centered at bottom.
    public int getHorizontalSubtitleTextPositionX(@Nonnull final SubtitleElement subtitleElement) {

        // Before init() no width is known, so the position is 0.
        if (mCalculatedWidth == null) return DEFAULT_MEASURED_SIZE;

        final float measuredSize = getSubtitleTextLineMeasuredSize(subtitleElement);
        final float maxFrontOffSet = Math.max(
                getMaxFrontOffSet(subtitleElement, subtitleElement.getBeforeAnnotationElements()),
                getMaxFrontOffSet(subtitleElement, subtitleElement.getAfterAnnotationElements()));

        // With no style element, horizontal text is centred.
        final SubtitleTextAlignmentType textAlignmentType = (mSubtitleTextElement.getStyleElement() != null) ?
                mSubtitleTextElement.getStyleElement().getTextAlign() : SubtitleTextAlignmentType.CENTER;

        //(x, y) denotes the top starting position at (left, top)
        int positionX;
        switch (getWritingMode()) {
            case RLTB:
                // In right-to-left lines the returned X is measured from the right side of the
                // text, so the offset direction is reversed.
                positionX = getHorizontalSubtitleTextPositionXForRLTB(textAlignmentType, measuredSize);
                //RTL subtitle-text with annotations, has calculated offset from the RIGHT, so
                // we should subtract it from positionX
                if (maxFrontOffSet > 0f) {
                    positionX -= maxFrontOffSet;
                }
                break;
            default:
                positionX = getHorizontalSubtitleTextPositionXForLRTB(textAlignmentType, measuredSize);
                //LTR subtitle-text with annotations, has calculated offset from the LEFT, so
                // we should add it to positionX
                if (maxFrontOffSet > 0f) {
                    positionX += maxFrontOffSet;
                }
                break;
        }

        PlayerDLog.devf("TTMLV2: Text: %s, TextAlignment: %s, writingMode: %s, positionX: %s ",
                subtitleElement.getText(), textAlignmentType.toString(), getWritingMode(), positionX);

        return positionX;
    }

    private int getHorizontalSubtitleTextPositionXForRLTB(
            @Nonnull SubtitleTextAlignmentType alignmentType,
            float measuredSize) {

        int positionX;
        switch (alignmentType) {
            case LEFT:
            case START:
                // START and LEFT alignment place the right-side reference one line length in from
                // the left edge.
                positionX = (int) measuredSize;
                break;

            case RIGHT:
            case END:
                positionX = Math.abs(mCalculatedWidth.get() - mTextView.getPaddingRight() - mTextView.getPaddingRight());
                break;

            default:
                // Centre example: width 500, measured 300, right padding 10 gives 100 - 10 + 300 =
                // 390.
                positionX = (int) (((Math.abs(mCalculatedWidth.get() - measuredSize)) / 2) - mTextView.getPaddingRight() + measuredSize);
        }

        return positionX;
    }

    private int getHorizontalSubtitleTextPositionXForLRTB(
            @Nonnull final SubtitleTextAlignmentType alignmentType,
            float measuredSize) {

        int positionX;
        switch (alignmentType) {
            case LEFT:
            case START:
                positionX = 0;
                break;

            case RIGHT:
            case END:
                // End alignment puts the line's right end at the inner right edge. The absolute
                // value keeps the result non-negative when the line is wider than the box.
                positionX = (int) Math.abs(
                        mCalculatedWidth.get() - measuredSize - mTextView.getPaddingRight() - mTextView.getPaddingLeft());
                break;

            default:
                // Centre example: width 500, measured 300, left padding 10 gives 100 - 10 = 90.
                positionX = (int) (Math.abs((mCalculatedWidth.get() - measuredSize)) / 2 - mTextView.getPaddingLeft());
        }
        return positionX;
    }

    //Default horizontal positionY placement is centered at bottom
    public int getHorizontalSubtitleTextPositionY(int lineIndex, float scaleFactor) {
        // The first line returns its ascent at the scaled size, moving the baseline down so glyph
        // tops reach the box top. Each later line returns one scaled line height as the step from
        // the line before.
        if (lineIndex == 0) {
            mPaint.setTextSize(mTextSize * scaleFactor);
            final int positionY = (int) (Math.abs(mPaint.getFontMetrics().ascent));
            mPaint.setTextSize(mTextSize);
            return positionY;
        }
        // Callers use this as the step from the previous baseline, not as an absolute Y.
        return (int) (mTextView.getLineHeight() * scaleFactor);
    }

    //Default vertical positionX placement is starts at right of screen firmly
    public int getVerticalSubtitleTextPositionX() {
        if (mCalculatedWidth == null) return DEFAULT_MEASURED_SIZE;
        // Left-to-right columns start at the left edge. Any other mode starts at the right edge
        // inside the padding.
        switch (mWritingMode.get()) {
            case TBLR:
                return 0;
            default:
                return Math.abs(mCalculatedWidth.get() - mTextView.getPaddingRight() - mTextView.getPaddingLeft());
        }
    }

    public int getVerticalSubtitleBaseTextPositionX(
            final int initialPositionX,
            final float scaleFactor,
            @Nonnull SubtitleElement subtitleElement,
            @Nonnull Position position) {

        Preconditions.checkNotNull(subtitleElement, "subtitleElement");
        Preconditions.checkNotNull(position, "position");

        if (subtitleElement.hasTextCombineElements()) {
            int baseTextLineHeight = mTextView.getLineHeight();
            // A combined column is as thick as the wider of a line height and its widest run, and
            // annotations move half that thickness away from the column centre.
            baseTextLineHeight = Math.max(baseTextLineHeight, measureWidthForTextCombineText(subtitleElement));
            if (position == Position.BEFORE) {
                switch (mWritingMode.get()) {
                    case TBLR:
                        // In left-to-right columns positions grow to the right. In other modes
                        // they shrink, so the signs flip between the two cases.
                        return initialPositionX + baseTextLineHeight / 2 - (mTextView.getLineHeight() / 2);
                    default:
                        return initialPositionX - baseTextLineHeight / 2 - (mTextView.getLineHeight() / 2);
                }
            }
            switch (mWritingMode.get()) {
                case TBLR:
                    return initialPositionX + baseTextLineHeight / 2 + (mTextView.getLineHeight() / 2);
                default:
                    return initialPositionX - baseTextLineHeight / 2 + (mTextView.getLineHeight() / 2);
            }
        }
        return getVerticalSubtitleTextPositionX(initialPositionX, scaleFactor, position);
    }

    public int getVerticalSubtitleTextPositionX(
            final int initialPositionX,
            final float scaleFactor,
            @Nonnull Position position) {

        Preconditions.checkNotNull(position, "position");

        // One scaled line height is the step between the base column and an annotation column.
        final int scaleValue = (int) (mTextView.getLineHeight() * scaleFactor);
        // Before init(), only the right-to-left step is applied.
        if (mCalculatedWidth == null) return initialPositionX - scaleValue;

        // The before annotation takes the column one step toward the line's start side. In TBRL
        // that is to the left of the start position, and in TBLR it stays at the start position.
        if (position == Position.BEFORE) {
            switch (mWritingMode.get()) {
                case TBLR:
                    return initialPositionX;
                default:
                    return initialPositionX - scaleValue;
            }
        } else {
            switch (mWritingMode.get()) {
                case TBLR:
                    return initialPositionX + scaleValue;
                default:
                    return initialPositionX;
            }
        }
    }

    public int getVerticalSubtitleTextPositionY(@Nonnull SubtitleElement subtitleElement) {
        // Before init() no height is known, so the position is 0.
        if (mCalculatedHeight == null) return DEFAULT_MEASURED_SIZE;

        float measuredSize = getSubtitleTextLineMeasuredSize(subtitleElement);
        final float maxHeight = Math.max(
                getMaxFrontOffSet(subtitleElement, subtitleElement.getBeforeAnnotationElements()),
                getMaxFrontOffSet(subtitleElement, subtitleElement.getAfterAnnotationElements()));

        // Vertical text defaults to start alignment, while horizontal text defaults to centre.
        final SubtitleTextAlignmentType textAlignmentType =
                (mSubtitleTextElement.getStyleElement() != null) ?
                        mSubtitleTextElement.getStyleElement().getTextAlign() : SubtitleTextAlignmentType.START;

        mPaint.setTextSize(mTextSize);
        // Lines with combined runs are measured with combine-aware heights, so their shortened
        // length is used for alignment.
        measuredSize = subtitleElement.hasTextCombineElements()
                ? measureHeightForTextCombineElementWithOffSets(subtitleElement) : measuredSize;

        switch (textAlignmentType) {
            case LEFT:
            case START:
                // maxHeight is the largest front overhang. Adding it moves the base text down so
                // leading ruby text is not cut off at the top.
                return (int) (mTextView.getPaddingTop() + maxHeight);

            case RIGHT:
            case END:
                return (int) (mCalculatedHeight.get() - measuredSize + maxHeight
                        - mTextView.getPaddingBottom());

            default:
                // Centre example: height 600, measured 400, overhang 10, top padding 20 gives 100
                // + 10 - 20 = 90.
                return (int) (((mCalculatedHeight.get() - measuredSize)) / 2 + maxHeight
                        - mTextView.getPaddingTop());
        }
    }

    public float getAnnotationTextPositionX(
            @Nonnull final SubtitleElement subtitleElement,
            @Nonnull final SubtitleAnnotationElement annotationElement,
            float horizontalPositionX) {

        float positionX;
        switch (getWritingMode()) {
            case RLTB:
                // Right-to-left: with a front overhang, the annotation is moved by that overhang
                // from the given position. Otherwise it is placed at the base midpoint plus half
                // the annotation.
                float tempX = getSubtitleElementFrontOffset(subtitleElement, annotationElement);
                if (tempX > 0f) {
                    positionX = horizontalPositionX + tempX;
                } else {
                    positionX = getBaseTextMidPoint(subtitleElement, annotationElement)
                            + getAnnotationTextMidPoint(annotationElement);
                }
                break;
            default:
                float frontOffSet = getSubtitleElementFrontOffset(subtitleElement, annotationElement);
                if (frontOffSet > 0f) {
                    // Left-to-right: with a front overhang, the annotation starts that far before
                    // the line. Otherwise it is centred over its base span. Example: start 90,
                    // base mid 50, annotation mid 20 gives 120.
                    positionX = horizontalPositionX - frontOffSet;
                } else {
                    positionX = horizontalPositionX +
                            (getBaseTextMidPoint(subtitleElement, annotationElement)
                                    - getAnnotationTextMidPoint(annotationElement));
                }
        }

        return positionX;
    }

    public int getVerticalSubtitleAnnotationTextPositionY(
            float horizontalPositionY, SubtitleElement subtitleElement, SubtitleAnnotationElement annotationElement) {

        int positionY;
        float frontOffSet = getSubtitleElementFrontOffset(subtitleElement, annotationElement);
        // Lines with combined runs take the midpoint from character slots, so each combined run
        // counts once.
        float baseTextMid = subtitleElement.hasTextCombineElements()
                ? getBaseTextMidPointWithTextCombine(subtitleElement, annotationElement)
                : getBaseTextMidPoint(subtitleElement, annotationElement);

        if (frontOffSet > 0f) {
            // With a front overhang, the annotation starts that far above the base line's Y.
            // Otherwise it is centred on the base span.
            positionY = (int) (horizontalPositionY - frontOffSet);
        } else {
            positionY = (int) (horizontalPositionY + baseTextMid
                    - getAnnotationTextMidPoint(annotationElement));
        }
        return positionY;
    }

    @Nonnull
    public int getWidth() {
        // Both sizes are set together in calculateDimensions. Before init() this returns 0.
        if (mCalculatedHeight == null || mCalculatedWidth == null) return DEFAULT_MEASURED_SIZE;
        return mCalculatedWidth.get();
    }

    public int getHeight() {
        if (mCalculatedHeight == null || mCalculatedWidth == null) return DEFAULT_MEASURED_SIZE;
        return mCalculatedHeight.get();
    }

    @Nonnull
    public List<SubtitleElement> getSubtitleElements() {
        // Returns the list init() built, or null if init() has not run. It is the same list whose
        // elements hold the attached annotations.
        return mSubtitleElements;
    }

    /**
     * Return the TTMLv2 presentation-position attribute if it exists, otherwise derive it from
     * center region and writability as per TTMLv2.
     *
     * @return a TTMLV2 supported gravity
     */
    public int getGravity() {
        final SubtitleRegionElement regionElement = mSubtitleTextElement.getRegionElement();
        if (regionElement != null && regionElement.getPosition() != null) {
            // The region's position attribute is split on spaces, and the first recognised token
            // sets the gravity.
            return getGravity(regionElement.getPosition().split(DEFAULT_DELIMITER));
        }
        else {
            return getDefaultGravity();
        }
    }

    public SubtitleFontStyleType getFontStyle() {
        final SubtitleStyleElement styleElement = mSubtitleTextElement.getStyleElement();
        return styleElement == null ?
                SubtitleFontStyleType.NORMAL :
                SubtitleFontStyleType.findMatch(styleElement.getFontStyle());
    }

    private int getGravity(@Nonnull final String[] positions) {
        for (final String position : positions) {
            // Tokens are compared case-insensitively. Example: "Top left" gives TOP |
            // CENTER_HORIZONTAL, because "top" comes first. If no token matches, the default
            // gravity is used.
            switch (position.toLowerCase(Locale.US)) {
                case SUBTITLE_POSITION_LEFT:
                    return Gravity.LEFT | Gravity.CENTER_VERTICAL;
                case SUBTITLE_POSITION_RIGHT:
                    return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                case SUBTITLE_POSITION_TOP:
                    return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                case SUBTITLE_POSITION_BOTTOM:
                    return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
        }
        return getDefaultGravity();
    }

    private int getDefaultGravity() {
        SubtitleRegionWritingMode writingMode = getWritingMode();
        switch (writingMode) {
            case TBRL:
            case TBLR:
                // Vertical modes default to the left, centred vertically. All other modes default
                // to bottom centre.
                return Gravity.LEFT | Gravity.CENTER_VERTICAL;
            default:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

    /**
     * Return the TTMLv2 tts:extent attribute if it exists
     *
     * @param shouldUseVerticalExtent true if writability is vertical, otherwise false
     * @return TTMLV2 tts:extent or, if it doesn't exist, fall back to the default value
     */
    public Dimension getExtent(boolean shouldUseVerticalExtent) {
        final SubtitleRegionElement regionElement = mSubtitleTextElement.getRegionElement();
        // A region's own extent wins. Otherwise the configured vertical or horizontal default is
        // used.
        if (regionElement != null && regionElement.getExtent() != null) {
            return regionElement.getExtent();
        }
        else if (shouldUseVerticalExtent) {
            return mVerticalSubtitleExtent;
        }
        else {
            return mHorizontalSubtitleExtent;
        }
    }

    /**
     * Return a gravity from the TTMLv2 position attribute if it exists, otherwise derive it from
     * the given extent via horizontal and vertical picture location.
     *
     * @return a TTMLV2 supported gravity
     */
    public int getGravityWithFallback(@Nonnull final Dimension originalExtent,
            boolean shouldUseVerticalExtent) {
        final SubtitleRegionElement regionElement = mSubtitleTextElement.getRegionElement();
        if (regionElement != null && regionElement.getPosition() != null) {
            // Same first-match rule as getGravity(String[]). If there is no region, no position,
            // or no known token, the gravity comes from the extent instead.
            for (final String position : regionElement.getPosition().split(DEFAULT_DELIMITER)) {
                switch (position.toLowerCase(Locale.US)) {
                    case SUBTITLE_POSITION_LEFT:
                        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    case SUBTITLE_POSITION_RIGHT:
                        return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    case SUBTITLE_POSITION_TOP:
                        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    case SUBTITLE_POSITION_BOTTOM:
                        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                }
            }
        }
        // use original extent
        return getGravity(originalExtent, shouldUseVerticalExtent);
    }

    private int getGravity(@Nonnull final Dimension extent, boolean shouldUseVerticalExtent) {
        // Since for vertical subtitles extent is a 'width'
        if (shouldUseVerticalExtent) {
            // Extent values above 50 pick the far side. Example: a horizontal extent with Y 80
            // gives bottom, and Y 30 gives top.
            if (extent.getX() > DEFAULT_SUBTITLE_PLACEMENT_BOUNDARY) {
                return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            }
            else {
                return Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
        }
        else {
            if (extent.getY() > DEFAULT_SUBTITLE_PLACEMENT_BOUNDARY) {
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            else {
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
        }
    }

    /**
     * Return the TTMLv2 tts:origin attribute if it exists.
     *
     * @param shouldUseVerticalOrigin true if writability is vertical, otherwise false
     * @return TTMLV2 tts:origin, else an origin derived from the region position, else the default origin
     */
    public Dimension getOrigin(boolean shouldUseVerticalOrigin) {
        final SubtitleRegionElement regionElement = mSubtitleTextElement.getRegionElement();
        // Order of precedence: the region's explicit origin, then an origin from the first known
        // position token, then the right origin for vertical text or the bottom origin otherwise.
        Dimension origin = regionElement != null && regionElement.getOrigin() != null
                ? regionElement.getOrigin() : null;
        if (origin == null
                && regionElement != null
                && regionElement.getPosition() != null) {
            origin = getOriginPosition(regionElement.getPosition().split(DEFAULT_DELIMITER));
        }
        if (origin == null) {
            origin = shouldUseVerticalOrigin
                    ? mSubtitleRightOrigin
                    : mSubtitleBottomOrigin;
        }

        return origin;
    }

    @Nullable
    private Dimension getOriginPosition(@Nonnull final String[] positions) {
        // Returns the configured origin for the first known token, or null when none match, so the
        // caller falls back to the default.
        for (final String position : positions) {
            switch (position.toLowerCase(Locale.US)) {
                case SUBTITLE_POSITION_LEFT:
                    return mSubtitleLeftOrigin;
                case SUBTITLE_POSITION_RIGHT:
                    return mSubtitleRightOrigin;
                case SUBTITLE_POSITION_TOP:
                    return mSubtitleTopOrigin;
                case SUBTITLE_POSITION_BOTTOM:
                    return mSubtitleBottomOrigin;
            }
        }

        return null;
    }
}
