/*
 * Turns a JSON object into an immutable HorizontalList, a Collection subtype whose state lives
 * entirely in the superclass and is filled through the inherited Builder fields. The nested Parser
 * accepts either a JsonNode tree that is already built or a streaming JsonParser. Both public
 * parse methods wrap the matching parseInternal in a ServiceTypesProxy trace and then fill one
 * Builder field for each recognized JSON name, using nested parsers created once in the Parser
 * constructor. A JsonContractException on one field is reported and the remaining fields are still
 * read. Only after the whole object has been consumed are version and type checked and the Builder
 * turned into a HorizontalList.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
 * Adds no fields of its own: state, equality and hashing come from Collection. This subclass only
 * narrows equals to HorizontalList instances and supplies its own parser and builder.
 */
public class HorizontalList extends Collection {

    /**
     * Private, so instances come only from Builder.build(), and the builder itself is handed on to
     * the Collection constructor.
     */
    private HorizontalList(Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        // The same instance is equal without consulting the superclass.
        if (obj == this) {
            return true;
        }
        // Rejects null and any object that is not a HorizontalList, so a plain Collection or
        // another subclass with the same values compares unequal from this side.
        if(!(obj instanceof HorizontalList)) {
            return false;
        }
        HorizontalList o = (HorizontalList)obj;
        // Field comparison is left entirely to Collection.equals, which receives the original
        // argument.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode wraps the single int in an array, giving 31 plus the superclass
        // hash: a superclass hash of 10 yields 41. Equal instances still hash alike as long as
        // Collection keeps its own hashCode consistent with its equals.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the output is always the class name with empty
        // braces, HorizontalList{}, whatever the instance holds.
        return MoreObjects.toStringHelper(this).toString();
    }

    /**
     * Holds only the nested parsers built in its constructor. Each parseInternal call creates its
     * own Builder, so no per-object state is kept in the Parser between calls.
     */
    public static class Parser extends JacksonJsonParserBase<HorizontalList> {
        /**
         * Parses timeToLive; like every nested parser here, it is given the same ObjectMapper as
         * this Parser.
         */
        private final TimeToLive.Parser mTimeToLiveParser;
        /**
         * Decodes the type field into a CollectionType constant; type is one of the two fields
         * checked after parsing.
         */
        private final com.amazon.avod.util.json.EnumParser<CollectionType> mCollectionTypeParser;
        /**
         * Shared by zoomInLink and zoomOutLink, which both hold a NavigationalAction.
         */
        private final NavigationalAction.Parser mNavigationalActionParser;
        private final DiagnosticContainer.Parser mDiagnosticContainerParser;
        private final Items.Parser mItemsParser;
        /**
         * Parses collectionActionList. The item-type map builds its own Action parser for its
         * values instead of reusing this one.
         */
        private final com.amazon.avod.util.json.ListParser<Action> mActionListParser;
        /**
         * Parses actionConsequences as a list of ActionConsequence values.
         */
        private final com.amazon.avod.util.json.ListParser<ActionConsequence> mActionConsequencesParser;
        private final Analytics.Parser mAnalyticsParser;
        /**
         * Maps each string key to a list of actions, for itemTypeToActionMap.
         */
        private final com.amazon.avod.util.json.MapParser<String, ImmutableList<Action>> mItemTypeToActionMapParser;
        private final PresentationData.Parser mPresentationDataParser;
        /**
         * The same StringParser.INSTANCE serves collectionId, subtext, text and debugAttributes.
         */
        private final com.amazon.avod.util.json.SimpleParsers.StringParser mStringParser;

        /**
         * Every nested parser is created here once, so a parse call only looks them up in fields
         * and never builds parsers itself.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            mTimeToLiveParser = new TimeToLive.Parser(mapper);
            mCollectionTypeParser = com.amazon.avod.util.json.EnumParser.newParser(CollectionType.class);
            mNavigationalActionParser = new NavigationalAction.Parser(mapper);
            mDiagnosticContainerParser = new DiagnosticContainer.Parser(mapper);
            mItemsParser = new Items.Parser(mapper);
            mActionListParser = com.amazon.avod.util.json.ListParser.newParser(new Action.Parser(mapper));
            mActionConsequencesParser = com.amazon.avod.util.json.ListParser.newParser(new ActionConsequence.Parser(mapper));
            mAnalyticsParser = new Analytics.Parser(mapper);
            // Keys go through the string parser and each value through a list parser of Action,
            // giving ImmutableMap<String, ImmutableList<Action>>.
            mItemTypeToActionMapParser = com.amazon.avod.util.json.MapParser.newParser(com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE, com.amazon.avod.util.json.ListParser.newParser(new Action.Parser(mapper)));
            mPresentationDataParser = new PresentationData.Parser(mapper);
            mStringParser = com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public HorizontalList parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Tree entry point. The trace opened here is closed in the finally block, so it ends
            // whether parseInternal returns or throws.
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypes.beginTrace("HorizontalList:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public HorizontalList parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Streaming entry point, traced under a separate label from the tree entry point. The
            // finally block closes the trace on success and on any exception.
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypes.beginTrace("HorizontalList:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Nonnull
        private HorizontalList parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Fails before a Builder is made if the node is not a JSON object, for example an
            // array or a string.
            JsonParsingUtils.throwIfNotObject(node, "HorizontalList");
            final com.amazon.atv.discovery.HorizontalList.Builder builder = new HorizontalList.Builder();
            // Only names present in the node are visited. A field absent from the JSON leaves its
            // Builder field at whatever value the Builder starts with.
            final Iterator<String> nodeIterator = node.fieldNames();
            while (nodeIterator.hasNext()) {
                final String fieldName = nodeIterator.next();
                // An explicit JSON null comes back from get as a null node, not as Java null,
                // which is why each case tests isNull instead of comparing with null.
                JsonNode fieldValue = node.get(fieldName);
                try {
                    // Names not listed here match no case and fall out of the switch, so they are
                    // ignored. In tree mode nothing has to be skipped, because the whole value is
                    // already in memory.
                    switch (fieldName) {
                        case "analytics": {
                            final Analytics analyticsFieldValue;
                            // Optional fields map a JSON null to a Java null in the Builder
                            // instead of handing the null node to the nested parser.
                            if (fieldValue.isNull()) {
                                analyticsFieldValue = null;
                            } else {
                                analyticsFieldValue = mAnalyticsParser.parse(fieldValue);
                            }
                            builder.analytics = analyticsFieldValue;
                            // Moves straight on to the next field name; every case ends this way.
                            continue;
                        }
                        // Here, as in every case, a JsonContractException from a nested parser is
                        // caught below and reported. The assignment is then skipped, and the next
                        // field is still read.
                        case "collectionActionList": {
                            final ImmutableList<Action> collectionActionListFieldValue;
                            if (fieldValue.isNull()) {
                                collectionActionListFieldValue = null;
                            } else {
                                collectionActionListFieldValue = mActionListParser.parse(fieldValue);
                            }
                            builder.collectionActionList = collectionActionListFieldValue;
                            continue;
                        }
                        case "collectionId": {
                            final String collectionIdFieldValue;
                            if (fieldValue.isNull()) {
                                collectionIdFieldValue = null;
                            } else {
                                collectionIdFieldValue = mStringParser.parse(fieldValue);
                            }
                            builder.collectionId = collectionIdFieldValue;
                            continue;
                        }
                        case "actionConsequences": {
                            final ImmutableList<ActionConsequence> actionConsequencesFieldValue;
                            if (fieldValue.isNull()) {
                                actionConsequencesFieldValue = null;
                            } else {
                                actionConsequencesFieldValue = mActionConsequencesParser.parse(fieldValue);
                            }
                            builder.actionConsequences = actionConsequencesFieldValue;
                            continue;
                        }
                        case "diagnosticContainer": {
                            final DiagnosticContainer diagnosticContainerFieldValue;
                            if (fieldValue.isNull()) {
                                diagnosticContainerFieldValue = null;
                            } else {
                                diagnosticContainerFieldValue = mDiagnosticContainerParser.parse(fieldValue);
                            }
                            builder.diagnosticContainer = diagnosticContainerFieldValue;
                            continue;
                        }
                        case "items": {
                            final Items itemsFieldValue;
                            if (fieldValue.isNull()) {
                                itemsFieldValue = null;
                            } else {
                                itemsFieldValue = mItemsParser.parse(fieldValue);
                            }
                            builder.items = itemsFieldValue;
                            continue;
                        }
                        // The value must be an object whose values are arrays of actions. If a
                        // JsonContractException escapes the map parser, no part of the map is
                        // stored.
                        case "itemTypeToActionMap": {
                            final ImmutableMap<String, ImmutableList<Action>> itemTypeToActionMapFieldValue;
                            if (fieldValue.isNull()) {
                                itemTypeToActionMapFieldValue = null;
                            } else {
                                itemTypeToActionMapFieldValue = mItemTypeToActionMapParser.parse(fieldValue);
                            }
                            builder.itemTypeToActionMap = itemTypeToActionMapFieldValue;
                            continue;
                        }
                        case "presentationData": {
                            final PresentationData presentationDataFieldValue;
                            if (fieldValue.isNull()) {
                                presentationDataFieldValue = null;
                            } else {
                                presentationDataFieldValue = mPresentationDataParser.parse(fieldValue);
                            }
                            builder.presentationData = presentationDataFieldValue;
                            continue;
                        }
                        case "subtext": {
                            final String subtextFieldValue;
                            if (fieldValue.isNull()) {
                                subtextFieldValue = null;
                            } else {
                                subtextFieldValue = mStringParser.parse(fieldValue);
                            }
                            builder.subtext = subtextFieldValue;
                            continue;
                        }
                        case "text": {
                            final String textFieldValue;
                            if (fieldValue.isNull()) {
                                textFieldValue = null;
                            } else {
                                textFieldValue = mStringParser.parse(fieldValue);
                            }
                            builder.text = textFieldValue;
                            continue;
                        }
                        // timeToLive is optional: a JSON null is stored as null and no later check
                        // looks at it.
                        case "timeToLive": {
                            final TimeToLive timeToLiveFieldValue;
                            if (fieldValue.isNull()) {
                                timeToLiveFieldValue = null;
                            } else {
                                timeToLiveFieldValue = mTimeToLiveParser.parse(fieldValue);
                            }
                            builder.timeToLive = timeToLiveFieldValue;
                            continue;
                        }
                        // type is required, yet a JSON null is still stored here as null; the
                        // check after the loop is what deals with it.
                        case "type": {
                            final CollectionType typeFieldValue;
                            if (fieldValue.isNull()) {
                                typeFieldValue = null;
                            } else {
                                typeFieldValue = mCollectionTypeParser.parse(fieldValue);
                            }
                            builder.type = typeFieldValue;
                            continue;
                        }
                        case "version": {
                            final int versionFieldValue;
                            if (fieldValue.isNull()) {
                                // version is a primitive, so JSON null cannot be stored. The
                                // exception thrown here is caught by this method's own catch and
                                // reported like any other field failure, and the loop carries on.
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                versionFieldValue = SimpleParsers.parsePrimitiveInt(fieldValue);
                            }
                            builder.version = versionFieldValue;
                            continue;
                        }
                        // zoomInLink and zoomOutLink go through the same NavigationalAction parser
                        // instance.
                        case "zoomInLink": {
                            final NavigationalAction zoomInLinkFieldValue;
                            if (fieldValue.isNull()) {
                                zoomInLinkFieldValue = null;
                            } else {
                                zoomInLinkFieldValue = mNavigationalActionParser.parse(fieldValue);
                            }
                            builder.zoomInLink = zoomInLinkFieldValue;
                            continue;
                        }
                        case "zoomOutLink": {
                            final NavigationalAction zoomOutLinkFieldValue;
                            if (fieldValue.isNull()) {
                                zoomOutLinkFieldValue = null;
                            } else {
                                zoomOutLinkFieldValue = mNavigationalActionParser.parse(fieldValue);
                            }
                            builder.zoomOutLink = zoomOutLinkFieldValue;
                            continue;
                        }
                        case "debugAttributes": {
                            final String debugAttributesFieldValue;
                            if (fieldValue.isNull()) {
                                debugAttributesFieldValue = null;
                            } else {
                                debugAttributesFieldValue = mStringParser.parse(fieldValue);
                            }
                            builder.debugAttributes = debugAttributesFieldValue;
                            continue;
                        }
                    }
                } catch (JsonContractException propertyParseException) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance().exception(propertyParseException, fieldName + " failed to parse when parsing HorizontalList so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These run only after every field has been visited, so a field that failed above is
            // treated the same as one that never appeared.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            // build() passes the filled Builder to the private constructor.
            return builder.build();
        }

        @Nonnull
        private HorizontalList parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final com.amazon.atv.discovery.HorizontalList.Builder builder = new HorizontalList.Builder();
            // Precondition: the caller must leave the parser on the object's START_OBJECT token.
            // The loop below begins by advancing past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass advances one token and stops once JsonValidator.isInsideObject rejects it.
            // The loop ends at this object's close only if each nested value was fully consumed
            // inside the body.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                // Only FIELD_NAME tokens start a field; any other token at this level is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the name onto the first token of its value, so each nested parser
                // starts on that token (START_OBJECT, START_ARRAY or a scalar).
                parser.nextToken();
                // Known names end with continue and never reach skipChildren. Any other name drops
                // out of the switch into skipChildren. That call jumps over a whole object or
                // array value, and leaves a scalar where it is for the next nextToken to pass.
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    // Field order in the stream does not matter. If a name appears twice, both
                    // values are parsed and the later one overwrites the earlier in the Builder.
                    switch (fieldName) {
                        case "analytics": {
                            final Analytics analyticsFieldValue;
                            // JSON null is detected from the token alone and the nested parser is
                            // never called. The parser therefore stays on the null token, and the
                            // next nextToken reaches the following field.
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                analyticsFieldValue = null;
                            } else {
                                // Nested parsers read from the shared JsonParser and must leave it
                                // on the last token of their value. The continue below bypasses
                                // skipChildren, so any part of the value they left unread would be
                                // taken as fields of this object.
                                analyticsFieldValue = mAnalyticsParser.parse(parser);
                            }
                            builder.analytics = analyticsFieldValue;
                            continue;
                        }
                        case "collectionActionList": {
                            final ImmutableList<Action> collectionActionListFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                collectionActionListFieldValue = null;
                            } else {
                                collectionActionListFieldValue = mActionListParser.parse(parser);
                            }
                            builder.collectionActionList = collectionActionListFieldValue;
                            continue;
                        }
                        case "collectionId": {
                            final String collectionIdFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                collectionIdFieldValue = null;
                            } else {
                                collectionIdFieldValue = mStringParser.parse(parser);
                            }
                            builder.collectionId = collectionIdFieldValue;
                            continue;
                        }
                        case "actionConsequences": {
                            final ImmutableList<ActionConsequence> actionConsequencesFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                actionConsequencesFieldValue = null;
                            } else {
                                actionConsequencesFieldValue = mActionConsequencesParser.parse(parser);
                            }
                            builder.actionConsequences = actionConsequencesFieldValue;
                            continue;
                        }
                        case "diagnosticContainer": {
                            final DiagnosticContainer diagnosticContainerFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                diagnosticContainerFieldValue = null;
                            } else {
                                diagnosticContainerFieldValue = mDiagnosticContainerParser.parse(parser);
                            }
                            builder.diagnosticContainer = diagnosticContainerFieldValue;
                            continue;
                        }
                        case "items": {
                            final Items itemsFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                itemsFieldValue = null;
                            } else {
                                itemsFieldValue = mItemsParser.parse(parser);
                            }
                            builder.items = itemsFieldValue;
                            continue;
                        }
                        case "itemTypeToActionMap": {
                            final ImmutableMap<String, ImmutableList<Action>> itemTypeToActionMapFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                itemTypeToActionMapFieldValue = null;
                            } else {
                                itemTypeToActionMapFieldValue = mItemTypeToActionMapParser.parse(parser);
                            }
                            builder.itemTypeToActionMap = itemTypeToActionMapFieldValue;
                            continue;
                        }
                        case "presentationData": {
                            final PresentationData presentationDataFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                presentationDataFieldValue = null;
                            } else {
                                presentationDataFieldValue = mPresentationDataParser.parse(parser);
                            }
                            builder.presentationData = presentationDataFieldValue;
                            continue;
                        }
                        case "subtext": {
                            final String subtextFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                subtextFieldValue = null;
                            } else {
                                subtextFieldValue = mStringParser.parse(parser);
                            }
                            builder.subtext = subtextFieldValue;
                            continue;
                        }
                        case "text": {
                            final String textFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                textFieldValue = null;
                            } else {
                                textFieldValue = mStringParser.parse(parser);
                            }
                            builder.text = textFieldValue;
                            continue;
                        }
                        case "timeToLive": {
                            final TimeToLive timeToLiveFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                timeToLiveFieldValue = null;
                            } else {
                                timeToLiveFieldValue = mTimeToLiveParser.parse(parser);
                            }
                            builder.timeToLive = timeToLiveFieldValue;
                            continue;
                        }
                        // type goes through the enum parser. A JSON null stores null, which the
                        // required check after the loop reports.
                        case "type": {
                            final CollectionType typeFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                typeFieldValue = null;
                            } else {
                                typeFieldValue = mCollectionTypeParser.parse(parser);
                            }
                            builder.type = typeFieldValue;
                            continue;
                        }
                        case "version": {
                            final int versionFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                // Thrown while the parser sits on the scalar null token. Once it
                                // is caught and reported, the loop resumes at the next field
                                // without any skipping.
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                versionFieldValue = SimpleParsers.parsePrimitiveInt(parser);
                            }
                            builder.version = versionFieldValue;
                            continue;
                        }
                        case "zoomInLink": {
                            final NavigationalAction zoomInLinkFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                zoomInLinkFieldValue = null;
                            } else {
                                zoomInLinkFieldValue = mNavigationalActionParser.parse(parser);
                            }
                            builder.zoomInLink = zoomInLinkFieldValue;
                            continue;
                        }
                        case "zoomOutLink": {
                            final NavigationalAction zoomOutLinkFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                zoomOutLinkFieldValue = null;
                            } else {
                                zoomOutLinkFieldValue = mNavigationalActionParser.parse(parser);
                            }
                            builder.zoomOutLink = zoomOutLinkFieldValue;
                            continue;
                        }
                        case "debugAttributes": {
                            final String debugAttributesFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                debugAttributesFieldValue = null;
                            } else {
                                debugAttributesFieldValue = mStringParser.parse(parser);
                            }
                            builder.debugAttributes = debugAttributesFieldValue;
                            continue;
                        }
                    }
                    // Unknown field: skip its value.
                    parser.skipChildren();
                } catch (JsonContractException propertyParseException) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance().exception(propertyParseException, fieldName + " failed to parse when parsing HorizontalList so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same two required checks as the tree path, applied after the object's closing
            // token has been reached.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }

    /**
     * Declares no fields; the values parseInternal assigns are inherited from Collection.Builder.
     */
    public static class Builder extends Collection.Builder {
        /**
         * Each call passes this Builder to a new HorizontalList.
         */
        public HorizontalList build(){
            return new HorizontalList(this);
        }
    }
}
