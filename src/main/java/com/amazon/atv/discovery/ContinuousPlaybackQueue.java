/*
 * Gives a Collection its own ContinuousPlaybackQueue type and reads one from JSON. Parser builds
 * its child parsers once, in its constructor. It offers two entry points, a JsonNode tree and a
 * streaming JsonParser, and each wraps a private parseInternal in a trace. Both parseInternal
 * versions fill a fresh Builder one field at a time, report and skip any field whose parsing
 * raises JsonContractException, and check version and type once the object has been read. They
 * then call build, which passes the builder through the private constructor to Collection.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * ContinuousPlaybackQueue adds no fields of its own. All state and validation come from Collection and its builder,
 * and this class gives the parsed result its own type.
 */
public class ContinuousPlaybackQueue extends Collection {

    // ******************* build() constructor look here *************************

    private ContinuousPlaybackQueue(@Nonnull final ContinuousPlaybackQueue.Builder builder) {
        // The constructor is private, so Builder.build is the only way to create an instance, and
        // every field value reaches it through Collection's constructor.
        super(builder);
    }

    // ******************* esoteric methods look here *****************

    @Override
    public boolean equals(final Object obj) {
        // The same reference is equal to itself without any field comparison.
        if (obj == this) {
            return true;
        }
        // Only another ContinuousPlaybackQueue can be equal. The field comparison is left entirely to
        // Collection.equals.
        if (!(obj instanceof ContinuousPlaybackQueue)) {
            return false;
        }
        final ContinuousPlaybackQueue other = (ContinuousPlaybackQueue) obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Wraps the superclass hash in a one-element Guava hash, which is 31 plus that hash. A
        // Collection hash of 5 gives 36, and equal ContinuousPlaybackQueue instances still hash alike.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = com.google.common.base.MoreObjects.toStringHelper(this);

        // No fields are added, so this prints just the class name, e.g. "ContinuousPlaybackQueue{}".
        return helper.toString();
    }

    /**
     * Builder for creating instances of {@link ContinuousPlaybackQueue}.
     */
    public static class Builder extends Collection.Builder {

        /**
         * Each call creates a new instance from whatever the builder's fields hold at that moment;
         * nothing here checks required fields, because the parser checks version and type before
         * it calls this.
         */
        public ContinuousPlaybackQueue build() {
            return new ContinuousPlaybackQueue(this);
        }
    }

    /**
     * Parser for {@link ContinuousPlaybackQueue}.
     */
    public static class Parser extends JacksonJsonParserBase<ContinuousPlaybackQueue> {
        /**
         * These fields are set only in the constructor. The state for each parsed object lives in
         * the Builder that parseInternal creates.
         */
        private final TimeToLive.Parser mTimeToLiveParser;

        private final EnumParser<CollectionType> mCollectionTypeParser;

        private final NavigationalAction.Parser mNavigationalActionParser;

        private final DiagnosticContainer.Parser mDiagnosticContainerParser;

        private final Items.Parser mItemsParser;

        /**
         * Reads collectionActionList as a list and passes each element to the Action.Parser
         * wrapped inside it.
         */
        private final ListParser<Action> mActionListParser;

        private final ListParser<ActionConsequence> mActionConsequencesParser;

        private final Analytics.Parser mAnalyticsParser;

        /**
         * Keys are read as plain strings and each value as a list of actions, using an
         * Action.Parser separate from the one inside mActionListParser.
         */
        private final MapParser<String, ImmutableList<Action>> mItemTypeToActionMapParser;

        private final PresentationData.Parser mPresentationDataParser;

        /**
         * A single string parser serves collectionId, text, subtext and debugAttributes.
         */
        private final SimpleParsers.StringParser mStringParser;


        /**
         * Child parsers are created once here and reused for every ContinuousPlaybackQueue this instance parses.
         */
        public Parser(@Nonnull final ObjectMapper oMapper) {
            // The same mapper goes to the base class and to every child parser that takes one.
            super(oMapper);


            mTimeToLiveParser = new TimeToLive.Parser(oMapper);

            // Built from the enum class alone, with no mapper, to turn the type field into a
            // CollectionType.
            mCollectionTypeParser = EnumParser.newParser(CollectionType.class);

            // This one parser serves both zoomInLink and zoomOutLink.
            mNavigationalActionParser = new NavigationalAction.Parser(oMapper);

            mDiagnosticContainerParser = new DiagnosticContainer.Parser(oMapper);

            mItemsParser = new Items.Parser(oMapper);

            mActionListParser = ListParser.newParser(new Action.Parser(oMapper));

            mActionConsequencesParser = ListParser.newParser(new ActionConsequence.Parser(oMapper));

            mAnalyticsParser = new Analytics.Parser(oMapper);

            // A second Action.Parser instance is created here rather than sharing the one inside
            // mActionListParser.
            mItemTypeToActionMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new Action.Parser(oMapper)));

            mPresentationDataParser = new PresentationData.Parser(oMapper);

            // The shared INSTANCE is the same one used as the key parser of the map parser above.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Use this overload when the JSON is already a JsonNode; the JsonParser overload reads
         * straight from a token stream.
         */
        @Override
        @Nonnull
        public ContinuousPlaybackQueue parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace ends in finally, so a parse that throws still closes it. The tag tells
            // tree parsing apart from streaming parsing.
            final ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
            final Object handle = trace.beginTrace("ContinuousPlaybackQueue:ParseTree");
            try {
                // Exceptions from parseInternal pass out unchanged; the only work on the way out
                // is closing the trace.
                return parseInternal(jsonNode);
            } finally {
                trace.endTrace(handle);
            }
        }

        /**
         * The caller must have positioned jsonParser on this object's START_OBJECT, which the
         * private parseInternal checks first.
         */
        @Override
        @Nonnull
        public ContinuousPlaybackQueue parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // Same trace pattern as the tree overload, under its own tag.
            final ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
            final Object handle = trace.beginTrace("ContinuousPlaybackQueue:Parse");
            try {
                // IOException and JsonParseException from the stream propagate after the trace is
                // closed, just as contract errors do.
                return parseInternal(jsonParser);
            } finally {
                trace.endTrace(handle);
            }
        }

        /**
         * Walks the node's fields in the order the node returns them, passes each known name to
         * its child parser and stores the result on the builder.
         */
        @Nonnull
        private ContinuousPlaybackQueue parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Non-object nodes are rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ContinuousPlaybackQueue");
            // A fresh builder for each call keeps values from one parsed object out of the next.
            final ContinuousPlaybackQueue.Builder bldr = new ContinuousPlaybackQueue.Builder();
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // get always finds a value here, because the name came from this node's own list
                // of field names.
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    // Unknown field names fall to default and are ignored, so extra fields in the
                    // response do not stop parsing.
                    switch (fieldName) {
                        case "version":
                            // A JSON null for version is raised as a contract error. The catch
                            // below reports it and leaves version at whatever the builder held.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                bldr.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            }
                            break;
                        case "timeToLive":
                            // Optional fields map an explicit JSON null to null.
                            bldr.timeToLive = fieldNode.isNull() ? null : mTimeToLiveParser.parse(fieldNode);
                            break;
                        case "type":
                            // An explicit null is stored here without complaint and left for the
                            // type check after the loop.
                            bldr.type = fieldNode.isNull() ? null : mCollectionTypeParser.parse(fieldNode);
                            break;
                        case "zoomInLink":
                            bldr.zoomInLink = fieldNode.isNull() ? null : mNavigationalActionParser.parse(fieldNode);
                            break;
                        case "zoomOutLink":
                            bldr.zoomOutLink = fieldNode.isNull() ? null : mNavigationalActionParser.parse(fieldNode);
                            break;
                        case "diagnosticContainer":
                            bldr.diagnosticContainer = fieldNode.isNull() ? null : mDiagnosticContainerParser.parse(fieldNode);
                            break;
                        case "items":
                            bldr.items = fieldNode.isNull() ? null : mItemsParser.parse(fieldNode);
                            break;
                        case "collectionActionList":
                            // An explicit JSON null stores null, not an empty list, while an empty
                            // JSON array goes through the list parser.
                            bldr.collectionActionList = fieldNode.isNull() ? null : mActionListParser.parse(fieldNode);
                            break;
                        case "actionConsequences":
                            bldr.actionConsequences = fieldNode.isNull() ? null : mActionConsequencesParser.parse(fieldNode);
                            break;
                        case "analytics":
                            bldr.analytics = fieldNode.isNull() ? null : mAnalyticsParser.parse(fieldNode);
                            break;
                        case "itemTypeToActionMap":
                            bldr.itemTypeToActionMap = fieldNode.isNull() ? null : mItemTypeToActionMapParser.parse(fieldNode);
                            break;
                        case "collectionId":
                            // collectionId is optional: nothing after the loop requires it, so a
                            // missing or null id still yields a queue.
                            bldr.collectionId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "text":
                            bldr.text = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "subtext":
                            bldr.subtext = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "debugAttributes":
                            bldr.debugAttributes = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "presentationData":
                            bldr.presentationData = fieldNode.isNull() ? null : mPresentationDataParser.parse(fieldNode);
                            break;
                        // Names that differ only in case from a known field also land here,
                        // because a switch on a String matches exactly.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught, so one bad field is reported and the
                    // loop moves on, but an IOException from any child parser ends the whole
                    // parse. The builder keeps whatever it held for the failed field.
                    ServiceTypesProxy.getInstance().exception(
                        e, fieldName + " failed to parse when parsing ContinuousPlaybackQueue so we may drop this from the " +
                        "response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every field is read, because JSON object keys
            // can arrive in any order.
            JsonParsingUtils.checkNotNull(bldr.version, this, "version");

            // Unlike version, a null type passes through the loop without error, so this check is
            // where a null type is caught.
            JsonParsingUtils.checkNotNull(bldr.type, this, "type");

            // Optional fields that never appeared stay at whatever value the new builder started
            // with.
            return bldr.build();
        }

        @Nonnull
        private ContinuousPlaybackQueue parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // Creating the builder first costs nothing, since the START_OBJECT check below still
            // runs before any field is read.
            final ContinuousPlaybackQueue.Builder bldr = new ContinuousPlaybackQueue.Builder();
            // Precondition: the caller has already moved the parser onto this object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Every child parser and every skipChildren call must leave jp on the last token of
            // its value, so that this nextToken lands on the next field name or on the token that
            // ends the object.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                switch (jp.getCurrentToken()) {
                    case FIELD_NAME:
                        final String fieldName = jp.getCurrentName();
                        // Moves from the field name to its value. token is that value's first
                        // token and drives the null checks below.
                        jp.nextToken();
                        final JsonToken token = jp.getCurrentToken();
                        try {
                            // If a key repeats, the later value overwrites the earlier one,
                            // including with null.
                            switch (fieldName) {
                                case "version":
                                    // The token is checked before parsePrimitiveInt is called, so
                                    // a null never reaches the int reader.
                                    if (token == JsonToken.VALUE_NULL) {
                                        throw new JsonContractException("primitive field version can't be null");
                                    } else {
                                        bldr.version = SimpleParsers.parsePrimitiveInt(jp);
                                    }
                                    break;
                                case "timeToLive":
                                    // For object and array values the child parser starts on the
                                    // value's opening token, which the nextToken call above has
                                    // already reached.
                                    bldr.timeToLive = token == JsonToken.VALUE_NULL ? null : mTimeToLiveParser.parse(jp);
                                    break;
                                case "type":
                                    bldr.type = token == JsonToken.VALUE_NULL ? null : mCollectionTypeParser.parse(jp);
                                    break;
                                case "zoomInLink":
                                    bldr.zoomInLink = token == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(jp);
                                    break;
                                case "zoomOutLink":
                                    bldr.zoomOutLink = token == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(jp);
                                    break;
                                case "diagnosticContainer":
                                    bldr.diagnosticContainer = token == JsonToken.VALUE_NULL ? null : mDiagnosticContainerParser.parse(jp);
                                    break;
                                case "items":
                                    bldr.items = token == JsonToken.VALUE_NULL ? null : mItemsParser.parse(jp);
                                    break;
                                case "collectionActionList":
                                    // As in the tree path, VALUE_NULL stores null, while an empty
                                    // array is passed to the list parser.
                                    bldr.collectionActionList = token == JsonToken.VALUE_NULL ? null : mActionListParser.parse(jp);
                                    break;
                                case "actionConsequences":
                                    bldr.actionConsequences = token == JsonToken.VALUE_NULL ? null : mActionConsequencesParser.parse(jp);
                                    break;
                                case "analytics":
                                    bldr.analytics = token == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jp);
                                    break;
                                case "itemTypeToActionMap":
                                    bldr.itemTypeToActionMap = token == JsonToken.VALUE_NULL ? null : mItemTypeToActionMapParser.parse(jp);
                                    break;
                                case "collectionId":
                                    // No check after the loop requires collectionId, so a null or
                                    // missing id is accepted.
                                    bldr.collectionId = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                    break;
                                case "text":
                                    bldr.text = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                    break;
                                case "subtext":
                                    bldr.subtext = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                    break;
                                case "debugAttributes":
                                    bldr.debugAttributes = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                    break;
                                case "presentationData":
                                    bldr.presentationData = token == JsonToken.VALUE_NULL ? null : mPresentationDataParser.parse(jp);
                                    break;
                                default:
                                    // An unknown value must be consumed whole. Without
                                    // skipChildren the names inside a nested object or array would
                                    // be read as fields of this ContinuousPlaybackQueue.
                                    jp.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // skipChildren skips the rest of the failed value only if jp still
                            // sits on an opening START_OBJECT or START_ARRAY; on any other token
                            // it leaves jp where it is.
                            jp.skipChildren();
                            // The message matches the tree path, so both modes report a bad field
                            // the same way.
                            ServiceTypesProxy.getInstance().exception(
                                e, fieldName + " failed to parse when parsing ContinuousPlaybackQueue " +
                                "so we may drop this from the response (if field was required). " +
                                "Will try to continue parsing.");
                        }
                        // Leaves the field-name case; the while loop then reads the next token.
                        break;
                    default:
                        // Tokens other than field names need no handling and are passed over.
                        continue;
                }
            }

            // As in the tree path, required fields are checked once the whole object has been
            // consumed.
            JsonParsingUtils.checkNotNull(bldr.version, this, "version");

            // The streaming path accepts a null type the same way the tree path does, so this
            // check does the same job here.
            JsonParsingUtils.checkNotNull(bldr.type, this, "type");

            // jp is left on the token that ended the loop, normally this object's closing token,
            // so the caller continues from just after the whole value.
            return bldr.build();
        }
    }
}
