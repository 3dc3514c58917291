package com.amazon.avod.playbackclient.subtitle.internal;

import android.util.Xml;
import android.view.Gravity;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.core.subtitle.SubtitleAnnotationTextPosition;
import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.amazon.avod.core.subtitle.SubtitleRegionWritingMode;
import com.amazon.avod.core.subtitle.SubtitleRubyPosition;
import com.amazon.avod.core.subtitle.SubtitleShowBackgroundStatus;
import com.amazon.avod.core.subtitle.SubtitleTextCombineType;
import com.amazon.avod.core.subtitle.SubtitleTextStylingType;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Overflow;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.playback.DurationUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is responsible for parsing the data in the subtitle payload into artifacts that the subtitle rendering
 * components can understand. There are two versions of the element parsers: V1 and V2.
 */
class SubtitleParser {
    private static final int ESTIMATED_SUBTITLE_TEXT_ELEMENT_LENGTH = 64; // in characters.
    /**
     * INVALID_TIME serves both as the failed-parse result and as the "no fragment or period start"
     * marker. Real times are never negative.
     */
    private static final long INVALID_TIME = -1; // used when a timestamp parsing issue occurs.
    private static final int ZERO_LENGTH_SUBTITLE = 0;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * The value -1 marks that no base text range has been recorded yet.
     */
    private static final int DEFAULT_POSITION_INDEX = -1;

    private final SubtitleConfig mSubtitleConfig;
    private final boolean mShouldTrimNewLineOverflow;
    private final boolean mShouldHonorWhitespacesBetweenTags;

    /**
     * Each setting is read from the shared configuration instance when the parser is constructed,
     * and is fixed for its lifetime.
     */
    public SubtitleParser() {
        this(SubtitleConfig.getInstance(),
                SubtitleConfig.getInstance().shouldTrimNewLineOverflow(),
                SubtitleConfig.getInstance().shouldHonorWhitespacesBetweenTags());
    }

    SubtitleParser(final SubtitleConfig subtitleConfig,
                   final boolean shouldTrimNewLineOverflow,
                   final boolean shouldHonorWhitespaceBetweenTags) {
        mSubtitleConfig = subtitleConfig;
        mShouldTrimNewLineOverflow = shouldTrimNewLineOverflow;
        mShouldHonorWhitespacesBetweenTags = shouldHonorWhitespaceBetweenTags;
    }

    /**
     * Parses a chunk of {@link InputStream} that exactly matches a DASH segment into a {@link SubtitleCollection} object.
     *
     * @param xmlInputStream        an {@link InputStream} object to be parsed
     * @param audioVideoOffsetMillis        a long with milli-sec unit that reflects the audio video A/V offset.
     * @param fragmentStartTimeMillis       a long with milli-sec unit the represents the relative start time of this segment within the current
     *                         period.
     * @param periodStartTimeMillis         a long with milli-sec unit that represents the absolute time within
     *                                 the timeline that this segment/period is starting at.
     * @param presentationTimeOffsetMillis  a long with milli-sec unit that holds the presentation time offset.
     * @param forcedNarrative       whether or not the subtitle is a forced narrative
     * @return returns a {@link SubtitleCollection} object once parse is complete and valid, otherwise throws an exception.
     *
     * @throws XmlPullParserException throws when there is a parsing issue with {@link XmlPullParser}
     * @throws NoSuchFieldException thrown when an invalid attribute is found
     * @throws IOException thrown when there is a stream read issue
     */
    @Nonnull
    SubtitleCollection parseXmlStream(@Nonnull final InputStream xmlInputStream,
                                      final long audioVideoOffsetMillis,
                                      final long fragmentStartTimeMillis,
                                      final long periodStartTimeMillis,
                                      final long presentationTimeOffsetMillis,
                                      final boolean forcedNarrative)
            throws XmlPullParserException, NoSuchFieldException, IOException {
        Preconditions.checkNotNull(xmlInputStream);

        final TextElementParser textElementParser;
        final StyleElementParser styleElementParser;
        final RegionElementParser regionElementParser;

        // The stream path picks the parser version from configuration. The file path picks it from
        // the subtitle's declared format.
        if (mSubtitleConfig.shouldUseTTMLV2Parser()) {
            textElementParser = new TextElementParserV2();
            styleElementParser = new StyleElementParserV2(mSubtitleConfig);
            regionElementParser = new RegionElementParserV2(mSubtitleConfig);
        } else {
            textElementParser = new TextElementParserV1();
            styleElementParser = new StyleElementParserV1();
            regionElementParser = new RegionElementParserV1();
        }

        try {
            PlayerDLog.devf("SubtitleParser - parseXmlStream fragmentStartTimeMillis [%d]", fragmentStartTimeMillis);
            return parse(xmlInputStream, forcedNarrative, audioVideoOffsetMillis, fragmentStartTimeMillis, periodStartTimeMillis,
                    presentationTimeOffsetMillis, textElementParser, styleElementParser, regionElementParser);
        } finally {
            PlayerDLog.devf("-----ENDING DOCUMENT READ-----");
        }
    }

    /**
     * Parses the whole file payload into a {@link SubtitleCollection} object.
     *
     * @param subtitleFile a subtitleFile pointer
     * @param subtitleData a {@link Subtitle} object that holds metadata of subtitle to be parsed
     *                     e.g. forced narrative flag, expected format, etc.
     * @return a {@link SubtitleCollection} object that represent the file parsed, may be empty if unsupported.
     *
     * @throws XmlPullParserException throws when there is a parsing issue with {@link XmlPullParser}
     * @throws NoSuchFieldException thrown when an invalid attribute is found
     * @throws IOException thrown when there is a stream read issue
     */
    @Nonnull
    SubtitleCollection parseXmlFile(@Nonnull final File subtitleFile, final Subtitle subtitleData)
            throws XmlPullParserException, NoSuchFieldException, IOException {
        Preconditions.checkNotNull(subtitleFile, "subtitleFile");
        Preconditions.checkNotNull(subtitleData, "subtitleData");

        final TextElementParser textElementParser;
        final StyleElementParser styleElementParser;
        final RegionElementParser regionElementParser;

        // Only TTMLv2 selects the V2 parsers. Every other format falls back to V1.
        if (subtitleData.getFormat() == SubtitleFormat.TTMLv2) {
            textElementParser = new TextElementParserV2();
            styleElementParser = new StyleElementParserV2(mSubtitleConfig);
            regionElementParser = new RegionElementParserV2(mSubtitleConfig);
        } else {
            textElementParser = new TextElementParserV1();
            styleElementParser = new StyleElementParserV1();
            regionElementParser = new RegionElementParserV1();
        }

        final boolean forcedNarrative = subtitleData.isForcedNarrative();

        return parseXmlFile(subtitleFile, forcedNarrative, textElementParser, styleElementParser, regionElementParser);
    }

    /**
     * Parses the whole file payload into a {@link SubtitleCollection} object.
     *
     * @param subtitleFile        a subtitle file pointer
     * @param forcedNarrative     whether or not the subtitle is a forced narrative
     * @param textElementParser   a {@link TextElementParser} object that will be used to parse the subtitle text element
     * @param styleElementParser  a {@link StyleElementParser} object that will be used to parse the style element associated
     *                            with the subtitle text element
     * @param regionElementParser a {@link RegionElementParser} object that will be used to parse the region element
     *                            associated with the subtitle text element
     * @return                    a {@link SubtitleCollection} object that represent the file parsed, may be empty
     *                            if unsupported.
     *
     * @throws XmlPullParserException throws when there is a parsing issue with {@link XmlPullParser}
     * @throws NoSuchFieldException thrown when an invalid attribute is found
     * @throws IOException thrown when there is a stream read issue
     */
    @Nonnull
    SubtitleCollection parseXmlFile(@Nonnull final File subtitleFile,
                                    final boolean forcedNarrative,
                                    @Nonnull final TextElementParser textElementParser,
                                    @Nonnull final StyleElementParser styleElementParser,
                                    @Nonnull final RegionElementParser regionElementParser)
            throws XmlPullParserException, NoSuchFieldException, IOException {
        // Both streams are closed when parsing finishes or fails. The end-of-read log runs in
        // either case.
        try (final FileInputStream subtitleStream = new FileInputStream(subtitleFile);
             final BufferedInputStream inputStream = new BufferedInputStream(subtitleStream)) {
            // Passing INVALID_TIME as the fragment start tells parse to use absolute begin and end
            // times from the file, shifted only by the zero audio/video offset.
            return parse(inputStream,
                         forcedNarrative,
                         0, /* audio video offset */
                         INVALID_TIME, /* fragmentStartTimeMillis */
                         INVALID_TIME, /* periodStartTimeMillis */
                         0, /* presentationTimeOffsetMillis */
                         textElementParser,
                         styleElementParser,
                         regionElementParser);
        } finally {
            PlayerDLog.devf("-----ENDING DOCUMENT READ-----");
        }
    }

    /**
     * Parses the content of the IO stream into subtitle text data.
     *
     * @param xmlInputStream        an {@link InputStream} object to be parsed
     * @param forcedNarrative       whether or not the subtitle is a forced narrative
     * @param audioVideoOffsetMillis        a long with milli-sec unit that reflects the audio video A/V offset.
     * @param fragmentStartTimeMillis       a long with milli-sec unit the represents the relative start time of this segment within the current
     *                         period.
     * @param periodStartTimeMillis         a long with milli-sec unit that represents the absolute time within
     *                                 the timeline that this segment/period is starting at.
     * @param presentationTimeOffsetMillis  a long with milli-sec unit that holds the presentation time offset.
     * @param textElementParser    {@link TextElementParser} to be used to parse the text elements.
     * @param styleElementParser   {@link StyleElementParser} to be used to parse the style elements.
     * @param regionElementParser  {@link RegionElementParser} to be used to parse the region elements.
     * @return returns a {@link SubtitleCollection} object once parse is complete and valid, otherwise throws an exception.
     *
     * @throws XmlPullParserException throws when there is a parsing issue with {@link XmlPullParser}
     * @throws NoSuchFieldException thrown when an invalid attribute is found
     * @throws IOException thrown when there is a stream read issue
     */
    private SubtitleCollection parse(
            @Nonnull final InputStream xmlInputStream,
            final boolean forcedNarrative,
            final long audioVideoOffsetMillis,
            final long fragmentStartTimeMillis,
            final long periodStartTimeMillis,
            final long presentationTimeOffsetMillis,
            @Nonnull final TextElementParser textElementParser,
            @Nonnull final StyleElementParser styleElementParser,
            @Nonnull final RegionElementParser regionElementParser)
            throws XmlPullParserException, NoSuchFieldException, IOException {
        final List<SubtitleTextElement> subtitleTextElements = Lists.newArrayList();
        final Map<String, SubtitleStyleElement> idToStyleElementMap = new HashMap<>();
        final Map<String, Map<SubtitleAttribute, String>> subtitleStyleAttributeMap = new HashMap<>();
        final Map<String, SubtitleRegionElement> idToRegionElementMap = new HashMap<>();
        XmlPullParser xmlPullParser = null;

        final XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
        // With namespace awareness on, getName returns the local name. Prefixed tags and
        // attributes are therefore matched by local name alone.
        xmlFactory.setNamespaceAware(true);
        xmlPullParser = xmlFactory.newPullParser();
        // The payload is always decoded as UTF-8, whatever the stream itself declares.
        xmlPullParser.setInput(xmlInputStream, Xml.Encoding.UTF_8.toString());

        final StringBuilder subtitleTextDataBuilder = new StringBuilder(ESTIMATED_SUBTITLE_TEXT_ELEMENT_LENGTH);
        SubtitleShowBackgroundStatus showBackground = SubtitleShowBackgroundStatus.UNRECOGNIZED;
        final Map<SubtitleAttribute, String> subtitleAttributeMap = Maps.newEnumMap(SubtitleAttribute.class);
        final Stack<SubtitleTextStyle> subtitleTextStyleStack = new Stack<>();
        final List<String> subtitleStyleIdList = new ArrayList<>();
        final List<SubtitleTextStyle> subtitleTextStyleList = new ArrayList<>();
        final List<SubtitleAnnotationElement> subtitleAnnotationList = new ArrayList<>();
        int startPosition = DEFAULT_POSITION_INDEX;
        int endPosition = DEFAULT_POSITION_INDEX;

        // INVALID_TIME here turns off all begin-time shifting, and elements keep the absolute
        // times parsed from their attributes. parseXmlFile always passes INVALID_TIME. Once set,
        // the value carries over from one <p> to the next until it is reassigned.
        long subtitleTextElementBeginTime = fragmentStartTimeMillis;
        long reportedBeginTime = 0;
        SubtitleTag currentSubtitleTagMatch = SubtitleTag.UNRECOGNIZED;
        String bodyStyle = null;
        String bodyRegion = null;
        String language = null;
        String initialFontSize = null;
        String initialLineHeight = null;

        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    PlayerDLog.devf("-----STARTING DOCUMENT READ-----");
                    break;
                case XmlPullParser.START_TAG:
                    currentSubtitleTagMatch = SubtitleTag.findMatch(xmlPullParser.getName());
                    switch (currentSubtitleTagMatch) {
                        case TT:
                            final Map<SubtitleAttribute, String> attributeKeyValuePairs = getAttributes(xmlPullParser);
                            if (attributeKeyValuePairs.containsKey(SubtitleAttribute.LANGUAGE)) {
                                language = attributeKeyValuePairs.get(SubtitleAttribute.LANGUAGE);
                            }
                            break;
                        case BODY:
                            final Map<SubtitleAttribute, String> bodyAttributes = getAttributes(xmlPullParser);
                            bodyStyle = bodyAttributes.get(SubtitleAttribute.STYLE);
                            bodyRegion = bodyAttributes.get(SubtitleAttribute.REGION);
                            break;
                        case P:
                            final Map<SubtitleAttribute, String> subtitleAttributeRawMap = getAttributes(xmlPullParser);
                            if (mShouldHonorWhitespacesBetweenTags) {
                                // When whitespace text is honoured, whitespace between paragraphs
                                // is also appended to the builder. Clearing it here stops that
                                // text from becoming the start of this paragraph.
                                subtitleTextDataBuilder.setLength(0);
                            }

                            // If the encountered <p> element elects to refer to a style, track the id.
                            if (subtitleAttributeRawMap.containsKey(SubtitleAttribute.STYLE)) {
                                subtitleStyleIdList.add(subtitleAttributeRawMap.get(SubtitleAttribute.STYLE));
                            }
                            // A single map collects the attributes of a <p> and of every span
                            // inside it. A later putAll replaces earlier keys, so a span's REGION
                            // or BEGIN overrides the paragraph's own until the map is cleared at
                            // </p>.
                            subtitleAttributeMap.putAll(subtitleAttributeRawMap);
                            break;
                        case SPAN:
                            final Map<SubtitleAttribute, String> spanSubtitleAttributeMap = getAttributes(xmlPullParser);

                            // Styling information can be in the span as well, so track the span's style id and text range
                            if (spanSubtitleAttributeMap.containsKey(SubtitleAttribute.STYLE)) {
                                final SubtitleTextStyle subtitleTextStyle = new SubtitleTextStyle();
                                final String styleId = spanSubtitleAttributeMap.get(SubtitleAttribute.STYLE);
                                subtitleTextStyle.setStyleId(styleId);
                                // The span's start is the builder length at the moment the span
                                // opens. At the close, the end is recorded inclusively as length -
                                // 1. Worked example: with "Hello " already buffered (6 chars), a
                                // span holding "world" covers 6..10.
                                subtitleTextStyle.setStart(subtitleTextDataBuilder.length());

                                // Only styles that were parsed earlier in the document are found
                                // here. A span that refers to a style declared later gets no
                                // text-combine flag.
                                final SubtitleStyleElement spanSubtitleStyleElement = idToStyleElementMap.get(styleId);
                                if (spanSubtitleStyleElement != null) {
                                    subtitleTextStyle.setHasTextCombineTag((spanSubtitleStyleElement.getTextCombine() == SubtitleTextCombineType.ALL));
                                }
                                subtitleTextStyleStack.push(subtitleTextStyle);
                                subtitleStyleIdList.add(styleId);
                            }

                            subtitleAttributeMap.putAll(spanSubtitleAttributeMap);
                            break;
                        case STYLE:
                        case REGION:
                        case INITIAL:
                            subtitleAttributeMap.putAll(getAttributes(xmlPullParser));
                            break;
                        case BR:
                            // The <br> line break is written as the platform line separator, so
                            // that the trimming of text nodes can leave it intact.
                            subtitleTextDataBuilder.append(LINE_SEPARATOR);
                            break;
                        case UNRECOGNIZED:
                            PlayerDLog.warnf("UNSUPPORTED START TAG: <%s>", xmlPullParser.getName());
                            // The parser is left on the matching end tag of the skipped element,
                            // and all text nested inside it is discarded. Advancing once and
                            // continuing steps past that end tag without running the shared
                            // advance at the bottom of the loop.
                            skipUnsupportedTag(xmlPullParser);
                            eventType = xmlPullParser.next();
                            continue;
                        default:
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    currentSubtitleTagMatch = SubtitleTag.findMatch(xmlPullParser.getName());
                    switch (currentSubtitleTagMatch) {
                        case P:
                            // A paragraph that is missing BEGIN or END, has an unparseable time,
                            // or has begin >= end is dropped without a log entry.
                            if (textElementParser.hasValidAttributes(subtitleAttributeMap)) {
                                // When a begin time is known, shift the element begin time: within a period it is
                                // relative to the period start without the presentation time offset, otherwise it
                                // is the fragment start plus the delta to the first reported begin time.
                                if (subtitleTextElementBeginTime != INVALID_TIME) {
                                    final long elementBeginTime = parseTime(subtitleAttributeMap.get(SubtitleAttribute.BEGIN));

                                    if (periodStartTimeMillis != INVALID_TIME) {
                                        // Worked example: a period starting at 60000 ms with a
                                        // presentation time offset of 2000 ms and a begin of
                                        // 00:00:03.000 (3000 ms) gives 60000 - 2000 + 3000 = 61000
                                        // ms. Every element in the period is placed this way,
                                        // independently of the others.
                                        subtitleTextElementBeginTime = periodStartTimeMillis - presentationTimeOffsetMillis + elementBeginTime;
                                    } else if (reportedBeginTime == 0) {
                                        // Without a period start, the first element that carries a
                                        // non-zero begin time becomes the reference. That element
                                        // keeps fragmentStartTimeMillis as its begin time, and
                                        // later elements are placed relative to it.
                                        reportedBeginTime = elementBeginTime;
                                    } else {
                                        // Worked example: fragment start 10000 ms and reference
                                        // begin 5000 ms. An element that begins at 5500 ms lands
                                        // at 10000 + (5500 - 5000) = 10500 ms. Its duration is
                                        // kept by TextElementParser.parse.
                                        subtitleTextElementBeginTime = fragmentStartTimeMillis + (elementBeginTime - reportedBeginTime);
                                    }

                                    PlayerDLog.devf("SubtitleParser - periodStartTimeMillis [%d] fragmentStartTimeMillis [%d]," +
                                            " elementBeginTime [%d] + presentationTimeOffsetMillis [%d]",
                                            periodStartTimeMillis, fragmentStartTimeMillis, elementBeginTime, presentationTimeOffsetMillis);
                                }
                                // Only IllegalArgumentException is treated as a per-element
                                // failure. Any other exception thrown while parsing the element
                                // ends the whole document parse.
                                try {
                                    subtitleTextElements.add(
                                            textElementParser.parse(subtitleAttributeMap,
                                                    subtitleTextDataBuilder.toString(),
                                                    audioVideoOffsetMillis,
                                                    subtitleTextElementBeginTime,
                                                    subtitleTextStyleList,
                                                    subtitleAnnotationList,
                                                    idToRegionElementMap,
                                                    subtitleStyleIdList,
                                                    subtitleStyleAttributeMap,
                                                    styleElementParser));
                                } catch (IllegalArgumentException e) {
                                    PlayerDLog.exceptionf(e, "SubtitleParser - Ignoring the current subtitle element.");
                                }
                            }
                            // Per-paragraph state is reset after every </p>, whether or not the
                            // element was valid or parsed. Otherwise text, span ranges, style ids
                            // and annotations would leak into the next paragraph.
                            subtitleTextDataBuilder.setLength(0);
                            subtitleAttributeMap.clear();
                            subtitleTextStyleStack.clear();
                            subtitleStyleIdList.clear();
                            subtitleTextStyleList.clear();
                            subtitleAnnotationList.clear();
                            break;
                        case STYLE:
                            if (styleElementParser.hasValidAttributes(subtitleAttributeMap)) {
                                final SubtitleStyleElement subtitleStyleElement = styleElementParser.parse(subtitleAttributeMap);
                                idToStyleElementMap.put(subtitleStyleElement.getId(), subtitleStyleElement);
                                // The raw attributes are copied because the shared map is cleared
                                // just below. TextElementParser merges these copies across several
                                // style ids and parses the merged result again. A duplicate id
                                // replaces the earlier entry in both maps.
                                final Map<SubtitleAttribute, String> subtitleStyleAttributeCopy = new HashMap<>(subtitleAttributeMap);
                                subtitleStyleAttributeMap.put(subtitleStyleElement.getId(), subtitleStyleAttributeCopy);
                            }

                            subtitleAttributeMap.clear();
                            break;
                        case REGION:
                            if (regionElementParser.hasValidAttributes(subtitleAttributeMap)) {
                                final SubtitleRegionElement subtitleRegionElement = regionElementParser.parse(subtitleAttributeMap);
                                // A duplicate region id replaces the earlier region.
                                idToRegionElementMap.put(subtitleRegionElement.getId(), subtitleRegionElement);
                            }
                            subtitleAttributeMap.clear();
                            break;
                        case INITIAL:
                            final Map<SubtitleAttribute, String> initialAttributes = subtitleAttributeMap;

                            if (initialAttributes.containsKey(SubtitleAttribute.FONT_SIZE)) {
                                initialFontSize = initialAttributes.get(SubtitleAttribute.FONT_SIZE);
                            }

                            if (initialAttributes.containsKey(SubtitleAttribute.LINE_HEIGHT)) {
                                initialLineHeight = initialAttributes.get(SubtitleAttribute.LINE_HEIGHT);
                            }

                            if (initialAttributes.containsKey(SubtitleAttribute.SHOW_BACKGROUND)) {
                                final String value = initialAttributes.get(SubtitleAttribute.SHOW_BACKGROUND);
                                showBackground = SubtitleShowBackgroundStatus.findMatch(value);
                            }

                            subtitleAttributeMap.clear();
                            break;
                        case SPAN:
                            if (subtitleTextStyleStack.size() > 0) {
                                final SubtitleTextStyle subtitleTextStyle = subtitleTextStyleStack.pop();
                                final int subtitleTextDataLength = subtitleTextDataBuilder.length();

                                // The end index is inclusive. An empty builder yields 0 rather
                                // than -1, so an empty span reports the range 0..0.
                                subtitleTextStyle.setEnd(ZERO_LENGTH_SUBTITLE == subtitleTextDataLength
                                        ? ZERO_LENGTH_SUBTITLE
                                        : subtitleTextDataLength - 1);
                                subtitleTextStyleList.add(subtitleTextStyle);
                            }
                            break;
                        case UNRECOGNIZED:
                            PlayerDLog.warnf("MALFORMED XML: END TAG: <%s> DOES NOT HAVE A START TAG AND IS NOT RECOGNIZED.", xmlPullParser.getName());
                            // An unmatched, unrecognised end tag is logged and stepped over. No
                            // per-paragraph state is touched.
                            eventType = xmlPullParser.next();
                            continue;
                        default:
                            break;
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Whitespace-only text between tags is dropped unless whitespace is honoured
                    // by configuration.
                    if (!xmlPullParser.isWhitespace() || mShouldHonorWhitespacesBetweenTags) {
                        String subtitleText = xmlPullParser.getText();
                        // Trim line separators.
                        if (mShouldTrimNewLineOverflow) {
                            // Only separators arriving in text content are removed. Those inserted
                            // for <br> are added directly to the builder and are kept.
                            subtitleText = subtitleText.replace(LINE_SEPARATOR, "");
                        }
                        switch (getTextStyleType(subtitleTextStyleStack, idToStyleElementMap)) {
                            case BASE:
                                // Remember the range of the base text that the following annotation belongs to.
                                startPosition = subtitleTextDataBuilder.length();
                                endPosition = (startPosition + subtitleText.length()) - 1;
                                subtitleTextDataBuilder.append(subtitleText);
                                break;
                            case TEXT:
                                // Annotation text is stored in the annotation list only and is
                                // never appended to the displayed text, so it does not shift later
                                // span or base indices.
                                subtitleAnnotationList.add(
                                        SubtitleAnnotationElement.newBuilder()
                                                .setStart(startPosition)
                                                .setEnd(endPosition)
                                                .setAnnotationText(subtitleText)
                                                .setTextPosition(getAnnotationPosition(
                                                        subtitleAttributeMap,
                                                        idToRegionElementMap,
                                                        subtitleTextStyleStack,
                                                        idToStyleElementMap))
                                                .build());
                                break;
                            default:
                                subtitleTextDataBuilder.append(subtitleText);
                        }
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }

        // Sort the elements by begin time, then by end time.
        Collections.sort(subtitleTextElements, new StartTimeComparator());

        // The element list is copied into an immutable list. The style and region maps are handed
        // over as they are.
        return new SubtitleCollection(
                ImmutableList.copyOf(subtitleTextElements),
                idToStyleElementMap,
                idToRegionElementMap,
                bodyRegion,
                bodyStyle,
                forcedNarrative,
                initialFontSize,
                initialLineHeight,
                showBackground);

      }

    /**
     * Returns the text annotation display position.
     * First check the writing mode of the container then extract the annotation position.
     * Use it to calculate the text position.
     */
    public SubtitleAnnotationTextPosition getAnnotationPosition(Map<SubtitleAttribute, String> subtitleAttributeMap,
            Map<String, SubtitleRegionElement> idToRegionElementMap, Stack<SubtitleTextStyle> subtitleTextStyleStack,
            Map<String, SubtitleStyleElement> idToStyleElementMap) {
        SubtitleRegionWritingMode containerWritingMode = getWritingMode(subtitleAttributeMap, idToRegionElementMap);
        SubtitleRubyPosition annotationPosition = getRubyPosition(subtitleTextStyleStack, idToStyleElementMap);
        // Horizontal modes put "before" over the text and "after" under it. In TBLR and TB,
        // "before" is on the left. TBRL mirrors this, with "before" on the right. Any other
        // combination falls back to OVER.
        switch (containerWritingMode) {
            case LRTB:
            case RLTB:
            case LR:
            case RL:
                if (annotationPosition == SubtitleRubyPosition.BEFORE) {
                    return SubtitleAnnotationTextPosition.OVER;
                }
                if (annotationPosition == SubtitleRubyPosition.AFTER) {
                    return SubtitleAnnotationTextPosition.UNDER;
                }
                break;
            case TBLR:
            case TB:
                if (annotationPosition == SubtitleRubyPosition.BEFORE) {
                    return SubtitleAnnotationTextPosition.LEFT;
                }
                if (annotationPosition == SubtitleRubyPosition.AFTER) {
                    return SubtitleAnnotationTextPosition.RIGHT;
                }
                break;
            case TBRL:
                if (annotationPosition == SubtitleRubyPosition.BEFORE) {
                    return SubtitleAnnotationTextPosition.RIGHT;
                }
                if (annotationPosition == SubtitleRubyPosition.AFTER) {
                    return SubtitleAnnotationTextPosition.LEFT;
                }
                break;
            default:
                break;
        }
        return SubtitleAnnotationTextPosition.OVER;
    }


    /**
     * Returns the writing mode assigned to the region.
     * Default WritingMode is LRTB.
     */
    private SubtitleRegionWritingMode getWritingMode(Map<SubtitleAttribute, String> subtitleAttributeMap,
            Map<String, SubtitleRegionElement> idToRegionElementMap) {
        SubtitleRegionWritingMode writingMode = SubtitleRegionWritingMode.LRTB;
        // The region is taken from the collected paragraph and span attributes. A missing id, or
        // one that names no parsed region, leaves the default LRTB.
        String regionId = subtitleAttributeMap.get(SubtitleAttribute.REGION);
        if (regionId != null) {
            SubtitleRegionElement subtitleRegionelement = idToRegionElementMap.get(regionId);
            if (subtitleRegionelement != null) {
                writingMode = subtitleRegionelement.getWriteMode();
            }
        }
        return writingMode;
    }

    /**
     * Returns the position of the annotation for the styled text.
     * Currently only Ruby position is supported.
     */
    private SubtitleRubyPosition getRubyPosition(Stack<SubtitleTextStyle> subtitleTextStyleStack,
            Map<String, SubtitleStyleElement> idToStyleElementMap) {
        SubtitleRubyPosition rubyPosition = SubtitleRubyPosition.UNRECOGNIZED;
        // Only the innermost open styled span decides the ruby position. Outer spans are not
        // consulted.
        if (subtitleTextStyleStack.size() > 0) {
            SubtitleStyleElement styleElement = idToStyleElementMap.get(subtitleTextStyleStack
                    .peek().getStyleId());
            if (styleElement != null) {
                rubyPosition = styleElement.getRubyPosition();
            }
        }
        return rubyPosition;
    }

    private SubtitleTextStylingType getTextStyleType(Stack<SubtitleTextStyle> subtitleTextStyleStack,
                                                     Map<String, SubtitleStyleElement> idToStyleElementMap) {
        // Only the innermost open styled span is checked. Text in a nested span whose own style
        // has no ruby value is treated as plain text.
        if (subtitleTextStyleStack.size() > 0) {
            final SubtitleStyleElement subtitleStyleElement = idToStyleElementMap.get(subtitleTextStyleStack.peek().getStyleId());
            if (subtitleStyleElement != null && subtitleStyleElement.getRuby() == SubtitleTextStylingType.TEXT) {
                return SubtitleTextStylingType.TEXT;
            }
            else if (subtitleStyleElement != null && subtitleStyleElement.getRuby() == SubtitleTextStylingType.BASE) {
                return SubtitleTextStylingType.BASE;
            }
        }
        return SubtitleTextStylingType.NONE;
    }

    /**
     * Extracts all the attribute key value pairs from the elements pointed to by {@link XmlPullParser}
     *
     * @param xmlPullParser this points to the xml element at the current cursor of the payload
     * @return returns a key value pair of the attributes encountered
     * @throws NoSuchFieldException thrown when the attributes are not available
     */
    private Map<SubtitleAttribute, String> getAttributes(final XmlPullParser xmlPullParser) throws NoSuchFieldException {
        final int numAttribute = xmlPullParser.getAttributeCount();

        // XmlPullParser reports -1 attributes when the cursor is not on a start tag. Calling this
        // anywhere other than on a start tag therefore throws.
        if (numAttribute == -1) {
            throw new NoSuchFieldException("Required entity attributes missing");
        }

        final Map<SubtitleAttribute, String> localAttributes = new EnumMap<>(SubtitleAttribute.class);
        for (int i = 0; i < numAttribute; ++i) {
            final String key = xmlPullParser.getAttributeName(i);
            final String value = xmlPullParser.getAttributeValue(i);
            // Unknown attribute names are logged and dropped. Because the result is keyed by
            // SubtitleAttribute, a repeated recognised name keeps its last value.
            final SubtitleAttribute recognizedKey = SubtitleAttribute.findMatch(key);
            if (recognizedKey == SubtitleAttribute.UNRECOGNIZED) {
                PlayerDLog.devf("Unrecognized attribute [%s] with value [%s]", key, value);
            } else {
                localAttributes.put(recognizedKey, value);
            }
        }

        return localAttributes;
    }

    /**
     *  Helper method that skips the corresponding closing tag after an unsupported opening tag.
     *
     *  @param parser the underlying XmlPullParser
     */
    private void skipUnsupportedTag(@Nonnull XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // This must be called while the parser sits on the start tag being skipped. Depth then
        // counts nested tags until the matching end tag brings it back to zero.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    // Do nothing
            }
        }
    }

    private static int getGravityForTextAlign(@Nonnull final Map<SubtitleAttribute, String> subtitleStyleAttributes) {
        final ImmutableMap<String, Integer> validAlignments = ImmutableMap.of(
                "left", Gravity.LEFT,
                "right", Gravity.RIGHT,
                "center", Gravity.CENTER_HORIZONTAL,
                "start", Gravity.START,
                "end", Gravity.END
        );

        if (!subtitleStyleAttributes.containsKey(SubtitleAttribute.TEXT_ALIGN)) {
            return Gravity.CENTER_HORIZONTAL;
        }

        // Matching uses Locale.US so that case folding does not depend on the device locale. A
        // missing or unknown value centres horizontally.
        final String alignment = subtitleStyleAttributes.get(SubtitleAttribute.TEXT_ALIGN).toLowerCase(Locale.US);
        if (validAlignments.containsKey(alignment)) {
            return validAlignments.get(alignment);
        }
        return Gravity.CENTER_HORIZONTAL;
    }

    private static int getGravityForDisplayAlign(@Nonnull final Map<SubtitleAttribute, String> subtitleStyleAttributes) {
        final ImmutableMap<String, Integer> validAlignments = ImmutableMap.of(
                "before", Gravity.TOP,
                "center", Gravity.CENTER_VERTICAL,
                "after", Gravity.BOTTOM
        );

        if (!subtitleStyleAttributes.containsKey(SubtitleAttribute.DISPLAY_ALIGN)) {
            return Gravity.TOP;
        }

        // A missing or unknown display alignment places the text at the top.
        final String alignment = subtitleStyleAttributes.get(SubtitleAttribute.DISPLAY_ALIGN).toLowerCase(Locale.US);
        if (validAlignments.containsKey(alignment)) {
            return validAlignments.get(alignment);
        }

        return Gravity.TOP;
    }

    /**
     * Parses {@link String} of form HH:mm:ss.SSS into long value of ms
     * @param time time to be parsed
     * @return time in ms
     */
    private static long parseTime(String time) {
        try {
            // Times must match HH:mm:ss.SSS, so "00:01:02.500" is read as 62500 ms. Any parse
            // failure is turned into INVALID_TIME instead of propagating.
            return DurationUtils.makeTimeInMillisFromString("HH:mm:ss.SSS", time);
        } catch (ParseException e) {
            PlayerDLog.exceptionf(e, "Cannot parse subtitle time %s", time);
            return INVALID_TIME;
        }
    }

    static class TextElementParserV2 extends TextElementParser {
        /**
         * Returns the format supported by this parser.
         *
         * @return returns a {@link SubtitleFormat} object that indicates the supported document format.
         */
        @Override
        public SubtitleFormat getFormat() {
            return SubtitleFormat.TTMLv2;
        }
    }

    static class StyleElementParserV2 implements StyleElementParser {
        private final SubtitleConfig mSubtitleConfig;

        StyleElementParserV2(@Nonnull final SubtitleConfig subtitleConfig) {
            mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");
        }

        /**
         * Checks for V2 STYLE element attributes.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns true if valid, otherwise false.
         */
        @Override
        public boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap) {
            // A style without an id cannot be referenced, so it is rejected and never stored.
            return (subtitleAttributeMap.get(SubtitleAttribute.ID) != null);
        }

        /**
         * Parses style element into a {@link SubtitleStyleElement.StyleElementV2} object.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns a {@link SubtitleStyleElement} object once parse is complete and valid, otherwise throws an exception.
         */
        @Override
        @Nonnull
        public SubtitleStyleElement parse(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap) {
            final SubtitleStyleElement.StyleElementV2.Builder styleElementBuilder = SubtitleStyleElement.StyleElementV2.newBuilder()
                    .setId(subtitleAttributeMap.get(SubtitleAttribute.ID))
                    .setFontFamily(subtitleAttributeMap.get(SubtitleAttribute.FONT_FAMILY))
                    .setFontWeight(subtitleAttributeMap.get(SubtitleAttribute.FONT_WEIGHT))
                    .setFontStyle(subtitleAttributeMap.get(SubtitleAttribute.FONT_STYLE))
                    .setFontSize(subtitleAttributeMap.get(SubtitleAttribute.FONT_SIZE))
                    .setColor(subtitleAttributeMap.get(SubtitleAttribute.COLOR))
                    .setFontShear(subtitleAttributeMap.get(SubtitleAttribute.FONT_SHEAR));

            // Each optional styling feature is read only when its configuration switch is on.
            // Otherwise the attribute is ignored, even if it is present.
            if (mSubtitleConfig.isTextCombineEnabled()) {
                styleElementBuilder.setTextCombine(subtitleAttributeMap.get(SubtitleAttribute.TEXT_COMBINE));
            }

            if (mSubtitleConfig.isTextEmphasisEnabled()) {
                styleElementBuilder.setTextEmphasis(subtitleAttributeMap.get(SubtitleAttribute.TEXT_EMPHASIS));
            }

            if (mSubtitleConfig.areAnnotationsEnabled()) {
                styleElementBuilder.setRuby(subtitleAttributeMap.get(SubtitleAttribute.RUBY))
                    .setRubyPosition(subtitleAttributeMap.get(SubtitleAttribute.RUBY_POSITION));
            }

            if (mSubtitleConfig.isTextAlignEnabled()) {
                styleElementBuilder.setTextAlignment(subtitleAttributeMap.get(SubtitleAttribute.TEXT_ALIGN));
            }

            return styleElementBuilder.build();
        }
    }

    static class RegionElementParserV2 implements RegionElementParser {
        private final SubtitleConfig mSubtitleConfig;

        RegionElementParserV2(@Nonnull final SubtitleConfig subtitleConfig) {
            mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");
        }

        /**
         * Checks for V2 REGION element attributes.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns true if valid, otherwise false.
         */
        @Override
        public boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap) {
            return (subtitleAttributeMap.get(SubtitleAttribute.ID) != null);
        }

        /**
         * Parses REGION element into a {@link SubtitleRegionElement.RegionElementV2} object.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns a {@link SubtitleRegionElement} object once parse is complete and valid, otherwise throws an exception.
         */
        @Nonnull
        @Override
        public SubtitleRegionElement parse(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap) {
            final SubtitleRegionElement.RegionElementV2.Builder subtitleRegionElement = SubtitleRegionElement.RegionElementV2.newBuilder();

            subtitleRegionElement.setId(subtitleAttributeMap.get(SubtitleAttribute.ID));

            final String origin = subtitleAttributeMap.get(SubtitleAttribute.ORIGIN);
            // Origin, extent and overflow are applied only when their strings validate. Invalid
            // values leave the builder untouched.
            if (Dimension.isValid(origin)) {
                subtitleRegionElement.setOrigin(Dimension.from(origin));
            }

            final String extent = subtitleAttributeMap.get(SubtitleAttribute.EXTENT);
            if (Dimension.isValid(extent)) {
                subtitleRegionElement.setExtent(Dimension.from(extent));
            }

            final String overflow = subtitleAttributeMap.get(SubtitleAttribute.OVERFLOW);
            if (Overflow.isValid(overflow)) {
                subtitleRegionElement.setOverflow(Overflow.lookup(overflow));
            }

            subtitleRegionElement.setTextAlignGravity(SubtitleParser.getGravityForTextAlign(subtitleAttributeMap));
            subtitleRegionElement.setDisplayAlignGravity(SubtitleParser.getGravityForDisplayAlign(subtitleAttributeMap));
            subtitleRegionElement.setDisplayAlignment(subtitleAttributeMap.get(SubtitleAttribute.DISPLAY_ALIGN));

            // V2 only elements.
            subtitleRegionElement.setPosition(subtitleAttributeMap.get(SubtitleAttribute.POSITION));

            // Writing mode is read only when vertical subtitles are enabled. Otherwise the
            // attribute is ignored.
            if (mSubtitleConfig.areVerticalSubtitlesEnabled()) {
                subtitleRegionElement.setWriteMode(subtitleAttributeMap.get(SubtitleAttribute.WRITING_MODE));
            }
            subtitleRegionElement.setTextAlignment(subtitleAttributeMap.get(SubtitleAttribute.TEXT_ALIGN));

            return subtitleRegionElement.build();
        }
    }

    static class TextElementParserV1 extends TextElementParser {
        /**
         * Returns the format supported by this parser.
         *
         * @return returns a {@link SubtitleFormat} object that indicates the supported document format.
         */
        @Override
        public SubtitleFormat getFormat() {
            return SubtitleFormat.DFXP;
        }
    }

    static class StyleElementParserV1 implements StyleElementParser {
        /**
         * Checks for the V1 STYLE element attributes.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns true if valid, otherwise false.
         */
        @Override
        public boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap) {
            return (subtitleAttributeMap.get(SubtitleAttribute.ID) != null);
        }

        /**
         * Parses style element into a {@link SubtitleStyleElement.StyleElementV1} object.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns a {@link SubtitleStyleElement} object once parse is complete and valid, otherwise throws an exception.
         */
        @Nonnull
        @Override
        public SubtitleStyleElement parse(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap) {
            final SubtitleStyleElement.StyleElementV1.Builder subtitleStyleElement = SubtitleStyleElement.StyleElementV1.newBuilder()
                    .setId(subtitleAttributeMap.get(SubtitleAttribute.ID))
                    .setFontFamily(subtitleAttributeMap.get(SubtitleAttribute.FONT_FAMILY))
                    .setFontWeight(subtitleAttributeMap.get(SubtitleAttribute.FONT_WEIGHT))
                    .setFontStyle(subtitleAttributeMap.get(SubtitleAttribute.FONT_STYLE))
                    .setFontSize(subtitleAttributeMap.get(SubtitleAttribute.FONT_SIZE))
                    .setColor(subtitleAttributeMap.get(SubtitleAttribute.COLOR));

            final String origin = subtitleAttributeMap.get(SubtitleAttribute.ORIGIN);
            if (Dimension.isValid(origin)) {
                subtitleStyleElement.setOrigin(Dimension.from(origin));
            }

            final String extent = subtitleAttributeMap.get(SubtitleAttribute.EXTENT);
            if (Dimension.isValid(extent)) {
                subtitleStyleElement.setExtent(Dimension.from(extent));
            }

            final String overflow = subtitleAttributeMap.get(SubtitleAttribute.OVERFLOW);
            if (Overflow.isValid(overflow)) {
                subtitleStyleElement.setOverflow(Overflow.lookup(overflow));
            }

            subtitleStyleElement.setTextAlignGravity(SubtitleParser.getGravityForTextAlign(subtitleAttributeMap));
            subtitleStyleElement.setDisplayAlignGravity(SubtitleParser.getGravityForDisplayAlign(subtitleAttributeMap));

            return subtitleStyleElement.build();
        }
    }

    static class RegionElementParserV1 implements RegionElementParser {
        /**
         * Checks for valid V1 REGION element attributes.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns true if valid, otherwise false.
         */
        @Override
        public boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap) {
            // A V1 region is accepted only if it carries both an id and a style reference.
            return (subtitleAttributeMap.get(SubtitleAttribute.ID) != null)
                    && (subtitleAttributeMap.get(SubtitleAttribute.STYLE) != null);
        }

        /**
         * Parses REGION element into a {@link SubtitleRegionElement.RegionElementV1} object.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns a {@link SubtitleRegionElement} object once parse is complete and valid, otherwise throws an exception.
         */
        @Nonnull
        @Override
        public SubtitleRegionElement parse(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap) {
            return SubtitleRegionElement.RegionElementV1.newBuilder()
                    .setId(subtitleAttributeMap.get(SubtitleAttribute.ID))
                    .setStyleId(subtitleAttributeMap.get(SubtitleAttribute.STYLE))
                    .build();
        }
    }

    static abstract class TextElementParser {
        /**
         * Checks for valid subtitle TEXT element attributes.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns true if valid, otherwise false.
         */
        boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap) {
            if (subtitleAttributeMap.get(SubtitleAttribute.BEGIN) == null
                    || subtitleAttributeMap.get(SubtitleAttribute.END) == null) {

                return false;
            }

            final long begin = parseTime(subtitleAttributeMap.get(SubtitleAttribute.BEGIN));
            final long end = parseTime(subtitleAttributeMap.get(SubtitleAttribute.END));

            // Begin must be strictly before end, so zero-length elements are rejected.
            // INVALID_TIME (-1) from a failed parse can never pass as a real time.
            return (begin != INVALID_TIME
                    && end != INVALID_TIME
                    && begin < end);
        }

        /**
         * Parses subtitle TEXT element into a {@link SubtitleTextElement}.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @param subtitleText text that are displayed on the UI
         * @param audioVideoOffsetMillis audio video offset in millis
         * @param subtitleTextElementBeginTime If not INVALID_TIME, used as the begin time instead of the one parsed from the attributes.
         * @param subtitleTextStyleList  A list of subtitle text elements representing the spans
         * @param subtitleAnnotationList A list of subtitle annotation elements representing the annotations
         * @param idToRegionElementMap {@link Map<String, SubtitleRegionElement>} This is the region data that is made available to later lookup. It will be
         *                               retrieved by the ID attribute (the key)
         * @param subtitleStyleIdList {@link List<String>} This is the list of style data that are introduced by the existing text element. They point to one
         *                               of more StyleElements that are declared thus far in the document
         * @param subtitleStyleAttributeMap {@link Map} This is the style data that is made available to later lookup. It will be
         *                                  retrieved by the ID attribute (the key). It holds a mapping of <id, attributeKeyMap>
         * @param styleElementParser the parser used to build the consolidated style element
         *
         * @return {@link SubtitleTextElement} object that holds the subtitle text
         */
        @Nonnull
        SubtitleTextElement parse(
                @Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap,
                @Nonnull final String subtitleText,
                final long audioVideoOffsetMillis,
                final long subtitleTextElementBeginTime,
                final List<SubtitleTextStyle> subtitleTextStyleList,
                final List<SubtitleAnnotationElement> subtitleAnnotationList,
                @Nonnull final Map<String, SubtitleRegionElement> idToRegionElementMap,
                @Nonnull final List<String> subtitleStyleIdList,
                @Nonnull final Map<String, Map<SubtitleAttribute, String>> subtitleStyleAttributeMap,
                @Nonnull final StyleElementParser styleElementParser) {
            Preconditions.checkNotNull(subtitleAttributeMap, "attributeMap");
            Preconditions.checkNotNull(subtitleText, "subtitleText");
            Preconditions.checkNotNull(idToRegionElementMap, "regionMap");
            Preconditions.checkNotNull(subtitleStyleIdList, "subtitleStyleIdList");
            Preconditions.checkNotNull(subtitleStyleAttributeMap, "styleIdToAttributesMap");
            Preconditions.checkNotNull(styleElementParser, "styleElementParser");

            // Capture begin and end times.
            final long elementBeginTime = parseTime(subtitleAttributeMap.get(SubtitleAttribute.BEGIN));
            final long elementEndTime = parseTime(subtitleAttributeMap.get(SubtitleAttribute.END));

            final long finalSubtitleTextElementBeginTimeWithOffset;
            final long finalSubtitleTextElementEndTimeWithOffset;

            // this tells us if we should use the given begin time or the parsed one
            if (subtitleTextElementBeginTime != INVALID_TIME) {
                // keep the element's duration but move it to the given begin time.
                final long deltaShift = elementEndTime - elementBeginTime;

                // Worked example: a given begin of 10500 ms, parsed begin 5500 ms, parsed end 7500
                // ms and an offset of 200 ms give begin 10700 ms and end 10500 + 2000 + 200 =
                // 12700 ms.
                finalSubtitleTextElementBeginTimeWithOffset = subtitleTextElementBeginTime + audioVideoOffsetMillis;

                finalSubtitleTextElementEndTimeWithOffset = deltaShift + subtitleTextElementBeginTime + audioVideoOffsetMillis;
            } else {
                // we're looking at an absolute start time.
                finalSubtitleTextElementBeginTimeWithOffset = elementBeginTime + audioVideoOffsetMillis;

                finalSubtitleTextElementEndTimeWithOffset = elementEndTime + audioVideoOffsetMillis;
            }

            PlayerDLog.devf("SubtitleParser - adjusted begin [%d], adjusted end [%d], audioVideoOffsetMillis [%d]",
                    finalSubtitleTextElementBeginTimeWithOffset, finalSubtitleTextElementEndTimeWithOffset, audioVideoOffsetMillis);

            // Link regions.
            final String regionId = subtitleAttributeMap.get(SubtitleAttribute.REGION);

            // consolidate all the corresponding style attributes based on the style ids we've found so far.
            final Map<SubtitleAttribute, String> styleAttributeMap = new HashMap<>();
            // Style attributes are merged in the order the ids were met: the paragraph style
            // first, then span styles in opening order. Later ids override earlier ones for the
            // same attribute. Ids with no parsed style are skipped.
            for (final String id : subtitleStyleIdList) {
                final Map<SubtitleAttribute, String> styleIdToPropertyMap = subtitleStyleAttributeMap.get(id);
                if (styleIdToPropertyMap != null) {
                    styleAttributeMap.putAll(styleIdToPropertyMap);
                }
            }

            // A negative audio/video offset can push a start near zero below zero. The thrown
            // IllegalArgumentException is caught in parse, which logs it and drops only this
            // element.
            if (finalSubtitleTextElementBeginTimeWithOffset < 0 || finalSubtitleTextElementEndTimeWithOffset < 0) {
                throw new IllegalArgumentException(String.format("SubtitleParser: Encountered invalid range for subtitle rendering - (%s, %s)",
                                                                 finalSubtitleTextElementBeginTimeWithOffset,
                                                                 finalSubtitleTextElementEndTimeWithOffset));
            }

            return SubtitleTextElement.newBuilder()
                    .setFormat(getFormat())
                    .setSubtitleText(subtitleText)
                    .setBeginTime(finalSubtitleTextElementBeginTimeWithOffset)
                    .setEndTime(finalSubtitleTextElementEndTimeWithOffset)
                    .setRegion(idToRegionElementMap.get(regionId))
                    .setStyle(subtitleStyleIdList.isEmpty() ? null : styleElementParser.parse(styleAttributeMap))
                    .setTextStyles(new ArrayList<>(subtitleTextStyleList))
                    .setAnnotationElements(new ArrayList<>(subtitleAnnotationList))
                    .build();
        }

        /**
         * Returns the format supported by this parser.
         *
         * @return returns a {@link SubtitleFormat} object that indicates the supported document format.
         */
        abstract SubtitleFormat getFormat();
    }

    /** The style element parser interface */
    interface StyleElementParser {
        /**
         * Checks for valid STYLE element attributes.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns true if valid, otherwise false.
         */
        boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap);

        /**
         * Parses style element into a {@link SubtitleStyleElement} object.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns a {@link SubtitleStyleElement} object once parse is complete and valid, otherwise throws an exception.
         */
        @Nonnull
        SubtitleStyleElement parse(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap);
    }

    /** The Region element parser interface */
    interface RegionElementParser {
        /**
         * Checks for valid REGION element attributes.
         *
         * @param subtitleAttributeMap - {@link SubtitleAttribute} key map
         * @return returns true if valid, otherwise false.
         */
        boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap);

        /**
         * Parses REGION element into a {@link SubtitleRegionElement} object.
         *
         * @param subtitleAttributeMap {@link SubtitleAttribute} key map
         * @return returns a {@link SubtitleRegionElement} object once parse is complete and valid, otherwise throws an exception.
         */
        @Nonnull
        SubtitleRegionElement parse(@Nonnull final Map<SubtitleAttribute, String> subtitleAttributeMap);
    }

    /**
     * This comparator uses the start time to compare between two subtitle elements.
     * If the start time is identical, then we fallback to use the stop time.
     */
    private static class StartTimeComparator implements Comparator<SubtitleTextElement> {
        @Override
        public int compare(SubtitleTextElement left, SubtitleTextElement right) {
            // Ordering is ascending by begin time, with end time breaking ties.
            return ComparisonChain.start()
                    .compare(left.getBeginTimeStamp(), right.getBeginTimeStamp())
                    .compare(left.getEndTimeStamp(), right.getEndTimeStamp())
                    .result();
        }
    }
}
