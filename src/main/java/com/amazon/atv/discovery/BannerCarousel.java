/*
 * Defines a banner carousel as a Collection subtype with no fields of its own, along with a
 * Jackson-based parser that fills a Collection builder from either a JSON tree or a token stream.
 * Both public parse methods wrap a private parseInternal in a telemetry trace that a finally block
 * ends. Both internal paths recognize the same sixteen field names and route each to a sub-parser
 * created once in the constructor. They map JSON null to a null builder value for every field
 * except version, and ignore names they do not know. A JsonContractException from one field is
 * reported and skipped instead of stopping the parse, which leaves the final checks on version and
 * type to enforce those two fields before Builder.build hands the filled builder to the private
 * constructor.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A carousel of banners.
 */
public class BannerCarousel extends Collection {

    /**
     * Private, so instances come only from Builder.build; all state lives in Collection, whose
     * constructor receives the whole builder, because this class adds no fields.
     */
    private BannerCarousel(final BannerCarousel.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Only BannerCarousel instances pass this type check; the field comparison itself is left
        // entirely to Collection, since nothing is added here.
        if (!(o instanceof BannerCarousel)) {
            return false;
        }

        final BannerCarousel obj = (BannerCarousel) o;
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode with one argument hashes a one-element array, which gives 31 plus the
        // Collection hash; a super hash of 5 yields 36. Equal carousels have equal super hashes,
        // so this stays consistent with equals.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the output is just the simple class name with
        // empty braces, BannerCarousel{}.
        return MoreObjects.toStringHelper(this).toString();
    }

    /**
     * Parser.
     */
    // CHECKSTYLE:OFF
    public static class Parser extends JacksonJsonParserBase<BannerCarousel> {
        /**
         * Every sub-parser is built once per Parser and reused on each parse call; builders are
         * created per call, so one Parser carries no state from one parse to the next.
         */
        private final Analytics.Parser mAnalyticsParser;
        private final ListParser<ActionConsequence> mActionConsequencesParser;
        private final ListParser<Action> mActionListParser;
        private final TimeToLive.Parser mTimeToLiveParser;
        private final EnumParser<CollectionType> mCollectionTypeParser;
        private final NavigationalAction.Parser mNavigationalActionParser;
        private final DiagnosticContainer.Parser mDiagnosticContainerParser;
        private final Items.Parser mItemsParser;
        /**
         * Reads a JSON object whose keys are strings and whose values are lists of actions; it
         * wraps its own Action.Parser instance rather than sharing the one inside
         * mActionListParser.
         */
        private final MapParser<String, ImmutableList<Action>> mItemTypeToActionMapParser;
        private final PresentationData.Parser mPresentationDataParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Constructs a parser.
         * @param jsonObjectMapper required, the ObjectMapper used during parsing
         */
        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            // The base class gets the same mapper that each object sub-parser below is constructed
            // with.
            super(jsonObjectMapper);
            mTimeToLiveParser = new TimeToLive.Parser(jsonObjectMapper);
            mCollectionTypeParser = EnumParser.newParser(CollectionType.class);
            mNavigationalActionParser = new NavigationalAction.Parser(jsonObjectMapper);
            mDiagnosticContainerParser = new DiagnosticContainer.Parser(jsonObjectMapper);
            mItemsParser = new Items.Parser(jsonObjectMapper);
            mActionListParser = ListParser.newParser(new Action.Parser(jsonObjectMapper));
            mActionConsequencesParser = ListParser.newParser(new ActionConsequence.Parser(jsonObjectMapper));
            mAnalyticsParser = new Analytics.Parser(jsonObjectMapper);
            mItemTypeToActionMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new Action.Parser(jsonObjectMapper)));
            mPresentationDataParser = new PresentationData.Parser(jsonObjectMapper);
            // The shared string parser instance serves debugAttributes, collectionId, text and
            // subtext in both parsing paths.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a json tree and returns a fully hydrated object.
         * Note the result may be non-null if a non-required field failed to parse.
         * See also {@link #parse(JsonParser)}.
         *
         * @param jsonNode - the json tree to parse
         * @return a fully hydrated object, with a non-null value
         * @throws IOException, JsonContractException if the content of the json tree fails to match the expected contract.
         * This may result because of incorrect parsers, API contract changes or the data is of an unexpected type.
         */
        @Override
        @Nonnull
        public BannerCarousel parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {

            // The id returned by beginTrace must be passed back to endTrace; the finally block
            // ends the trace whether parseInternal returns or throws.
            ServiceTypesProxy telemetryProxy = ServiceTypesProxy.getInstance();
            Object blockId = telemetryProxy.beginTrace("BannerCarousel:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                telemetryProxy.endTrace(blockId);
            }
        }

        /**
         * Parses a stream of Json tokens and returns a fully hydrated object. The current token in the stream must be START_OBJECT.
         * Note the result may be non-null if a non-required field failed to parse.
         * See also {@link #parse(JsonNode)}.
         *
         * @param jsonParser - the stream of json tokens, start in the START_OBJECT state
         * @return a fully hydrated object, with a non-null value
         * @throws IOException, JsonContractException if the content of the json tree fails to match the expected contract.
         * This may result because of incorrect parsers, API contract changes or the data is of an unexpected type.
         */
        @Override
        @Nonnull
        public BannerCarousel parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree overload, but under its own trace name, so tree and stream
            // parses are recorded separately.
            ServiceTypesProxy telemetryProxy = ServiceTypesProxy.getInstance();
            Object blockId = telemetryProxy.beginTrace("BannerCarousel:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                telemetryProxy.endTrace(blockId);
            }
        }

        @Nonnull
        private BannerCarousel parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {

            JsonParsingUtils.throwIfNotObject(jsonNode, "BannerCarousel");

            // A fresh builder per call; any field not present in the JSON is simply never assigned
            // here.
            final Builder builder = new BannerCarousel.Builder();
            // Walks the object's field names and looks each value up by name. Each field is
            // handled inside its own try, so a failure in one field does not end the loop.
            for (Iterator<String> fieldNameItr = jsonNode.fieldNames(); fieldNameItr.hasNext();) {
                final String fieldName = fieldNameItr.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {

                        case "version":
                            // version is the only field where JSON null is an error rather than a
                            // null value. The thrown JsonContractException is caught below and
                            // reported, and this entry assigns nothing, so the final check decides
                            // the outcome.
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                            }
                            break;

                        case "type":
                            // For every optional field, JSON null becomes a null builder value
                            // without calling the sub-parser; only non-null values reach it.
                            builder.type = fieldValue.isNull() ? null : mCollectionTypeParser.parse(fieldValue);
                            break;

                        case "debugAttributes":
                            builder.debugAttributes = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;

                        case "presentationData":
                            builder.presentationData = fieldValue.isNull() ? null : mPresentationDataParser.parse(fieldValue);
                            break;

                        case "collectionActionList":
                            builder.collectionActionList = fieldValue.isNull() ? null : mActionListParser.parse(fieldValue);
                            break;

                        case "itemTypeToActionMap":
                            builder.itemTypeToActionMap = fieldValue.isNull() ? null : mItemTypeToActionMapParser.parse(fieldValue);
                            break;

                        case "collectionId":
                            builder.collectionId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;

                        case "items":
                            builder.items = fieldValue.isNull() ? null : mItemsParser.parse(fieldValue);
                            break;

                        case "text":
                            builder.text = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;

                        case "subtext":
                            builder.subtext = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;

                        case "diagnosticContainer":
                            builder.diagnosticContainer = fieldValue.isNull() ? null : mDiagnosticContainerParser.parse(fieldValue);
                            break;

                        case "zoomInLink":
                            // Both zoom links are read by the one NavigationalAction parser; they
                            // differ only in which builder field receives the result.
                            builder.zoomInLink = fieldValue.isNull() ? null : mNavigationalActionParser.parse(fieldValue);
                            break;

                        case "zoomOutLink":
                            builder.zoomOutLink = fieldValue.isNull() ? null : mNavigationalActionParser.parse(fieldValue);
                            break;

                        case "analytics":
                            builder.analytics = fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
                            break;

                        case "timeToLive":
                            builder.timeToLive = fieldValue.isNull() ? null : mTimeToLiveParser.parse(fieldValue);
                            break;

                        case "actionConsequences":
                            builder.actionConsequences = fieldValue.isNull() ? null : mActionConsequencesParser.parse(fieldValue);
                            break;

                        // In the tree form nothing needs skipping for an unknown name, because
                        // each value was fetched by name and no cursor has to be moved past it.
                        default:
                            // Extraneous field or one we don't know about - don't choke
                            continue;
                    }
                } catch (JsonContractException e) {
                    // A contract failure is reported with the field name, and the loop moves to
                    // the next field. The assignment for the failing field never happens, so the
                    // builder keeps whatever it held for that field before.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            fieldName + " failed to parse when parsing BannerCarousel so we may drop this from the response (if field was required). Will try to continue parsing.");
                    continue;
                }
            }
            // Presence of the two required fields is checked only here, after every field has been
            // read. For example, {"version":1} sets version in the loop, never sets type, and
            // reaches the type check with it unset.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        @Nonnull
        private BannerCarousel parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new BannerCarousel.Builder();
            // Per the contract in the javadoc above, the stream must sit on START_OBJECT. This
            // verifies it before any token is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken token;
            // Each pass reads exactly one new token, and the loop continues while
            // JsonValidator.isInsideObject accepts that token.
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {
                // A field starts only at a FIELD_NAME token; any other token at this level is
                // passed over.
                if(token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Advancing here puts the parser on the value's first token. Each sub-parser
                // expects to start there, and null can be recognised from the token alone without
                // reading the value.
                final JsonToken fieldToken = jsonParser.nextToken();
                try {
                    // Unlike the tree form, the stream delivers a repeated field name again, so it
                    // is parsed again and the later value overwrites the earlier one in the
                    // builder.
                    switch(fieldName) {

                        case "version":
                            // Null is rejected the same way as in the tree path: the exception is
                            // caught below and version is left to the final check.
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            } else {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            break;

                        case "type":
                            // A VALUE_NULL token maps straight to null, and the sub-parser is
                            // never invoked on it.
                            builder.type = fieldToken == JsonToken.VALUE_NULL ? null : mCollectionTypeParser.parse(jsonParser);
                            break;

                        case "debugAttributes":
                            builder.debugAttributes = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;

                        case "presentationData":
                            builder.presentationData = fieldToken == JsonToken.VALUE_NULL ? null : mPresentationDataParser.parse(jsonParser);
                            break;

                        case "collectionActionList":
                            builder.collectionActionList = fieldToken == JsonToken.VALUE_NULL ? null : mActionListParser.parse(jsonParser);
                            break;

                        case "itemTypeToActionMap":
                            builder.itemTypeToActionMap = fieldToken == JsonToken.VALUE_NULL ? null : mItemTypeToActionMapParser.parse(jsonParser);
                            break;

                        case "collectionId":
                            builder.collectionId = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;

                        case "items":
                            builder.items = fieldToken == JsonToken.VALUE_NULL ? null : mItemsParser.parse(jsonParser);
                            break;

                        case "text":
                            builder.text = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;

                        case "subtext":
                            builder.subtext = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;

                        case "diagnosticContainer":
                            builder.diagnosticContainer = fieldToken == JsonToken.VALUE_NULL ? null : mDiagnosticContainerParser.parse(jsonParser);
                            break;

                        case "zoomInLink":
                            builder.zoomInLink = fieldToken == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(jsonParser);
                            break;

                        case "zoomOutLink":
                            builder.zoomOutLink = fieldToken == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(jsonParser);
                            break;

                        case "analytics":
                            builder.analytics = fieldToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jsonParser);
                            break;

                        case "timeToLive":
                            builder.timeToLive = fieldToken == JsonToken.VALUE_NULL ? null : mTimeToLiveParser.parse(jsonParser);
                            break;

                        case "actionConsequences":
                            builder.actionConsequences = fieldToken == JsonToken.VALUE_NULL ? null : mActionConsequencesParser.parse(jsonParser);
                            break;

                        default:
                            // Extraneous field or one we don't know about - don't choke
                            jsonParser.skipChildren();
                            continue;
                    }
                } catch (JsonContractException e) {
                    // Reported exactly as in the tree path, with parsing resuming at the loop's
                    // next token.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            fieldName + " failed to parse when parsing BannerCarousel so we may drop this from the response (if field was required). Will try to continue parsing.");
                    continue;
                }
            }
            // Same required-field checks as the tree path. A version rejected as null earlier, or
            // a type whose sub-parser failed, is caught here rather than in the loop.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }
    // CHECKSTYLE:ON

    /**
     * BannerCarousel.Builder
     */
    public static class Builder extends Collection.Builder {
        /**
         * The parser assigns the builder's fields, inherited from Collection.Builder, directly.
         * build then passes the whole builder to the private constructor.
         */
        public BannerCarousel build() {
            return new BannerCarousel(this);
        }
    }
}
