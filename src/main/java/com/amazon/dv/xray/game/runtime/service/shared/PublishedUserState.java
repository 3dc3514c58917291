/*
 * Holds four optional values taken from a JSON object: two string lists, one string, and a map
 * from string keys to QuestionHash values. Each is stored as a Guava Optional that is absent when
 * its Builder field was left null. The Parser reads either a Jackson tree or a streaming parser,
 * each inside a ServiceTypesProxy trace. It puts each known field into a Builder and builds with
 * no required-field check. A field that is missing, null, or fails with JsonContractException
 * becomes absent, so an empty object {} yields an instance whose four values are all absent. Map
 * values go through a QuestionHash.Parser built from the same ObjectMapper.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PublishedUserState {
    @Nonnull
    public final Optional<ImmutableList<String>> notificationIds;

    @Nonnull
    public final Optional<String> leaderBoardHash;

    @Nonnull
    public final Optional<ImmutableList<String>> removedItemIds;

    @Nonnull
    public final Optional<ImmutableMap<String, QuestionHash>> questionHashMap;

    /**
     * Optional.fromNullable turns a null builder field into absent, so callers test isPresent
     * instead of null; a builder with only leaderBoardHash set gives one present value and three
     * absent ones.
     */
    private PublishedUserState(final Builder builder) {
        this.notificationIds = Optional.fromNullable(builder.notificationIds);

        this.leaderBoardHash = Optional.fromNullable(builder.leaderBoardHash);

        this.removedItemIds = Optional.fromNullable(builder.removedItemIds);

        this.questionHashMap = Optional.fromNullable(builder.questionHashMap);
    }

    /**
     * No field is required, so build never fails because a value is missing.
     */
    public static class Builder {
        public ImmutableList<String> notificationIds;

        public String leaderBoardHash;

        public ImmutableList<String> removedItemIds;

        public ImmutableMap<String, QuestionHash> questionHashMap;

        public PublishedUserState build() {
            return new PublishedUserState(this);
        }
    }

    @Override
    public boolean equals(final Object object) {
        // Fast reference equality check
        if (object == this) {
            return true;
        }
        if (!(object instanceof PublishedUserState)) {
            return false;
        }

        PublishedUserState that = (PublishedUserState)object;

        // Guava Optional treats two absent values as equal and otherwise compares the contents, so
        // two instances filled with the same values compare equal even when some values are
        // absent.
        return Objects.equal(notificationIds, that.notificationIds) &&
                Objects.equal(leaderBoardHash, that.leaderBoardHash) &&
                Objects.equal(removedItemIds, that.removedItemIds) &&
                Objects.equal(questionHashMap, that.questionHashMap);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(notificationIds, leaderBoardHash, removedItemIds, questionHashMap);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("notificationIds", notificationIds)
                .add("leaderBoardHash", leaderBoardHash)
                .add("removedItemIds", removedItemIds)
                .add("questionHashMap", questionHashMap)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<PublishedUserState> {
        /**
         * The two list fields each get their own parser instance, both built from the same string
         * element parser.
         */
        private final ListParser<String> mNotificationIdListParser =
                ListParser.newParser(SimpleParsers.StringParser.INSTANCE);

        private final ListParser<String> mRemovedItemIdListParser =
                ListParser.newParser(SimpleParsers.StringParser.INSTANCE);

        private final MapParser<String, QuestionHash> mQuestionHashMapParser;

        private final SimpleParsers.StringParser mStringValueParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The map parser is created here rather than at its declaration because its
            // QuestionHash value parser needs the ObjectMapper passed in. Keys are read with the
            // string parser.
            mQuestionHashMapParser =
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new QuestionHash.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public PublishedUserState parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object api =
                    serviceTypesProxy.beginTrace("PublishedUserState:ParseTree");
            // The finally block closes the trace even when parseInternal throws.
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(api);
            }
        }

        @Nonnull
        @Override
        public PublishedUserState parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object api =
                    serviceTypesProxy.beginTrace("PublishedUserState:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(api);
            }
        }

        @Nonnull
        private PublishedUserState parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "PublishedUserState");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Names other than the four known ones reach the default case and are ignored,
                // since the tree is already fully read.
                final JsonNode tmpNode = jsonNode.get(fieldName);

                // Catch any JsonContractException encountered per field so that we ignore deserialization of fields which
                // are not required and to continue parsing of all other fields.
                try {
                    switch (fieldName) {
                        case "notificationIds":
                            // JSON null stores null, which the constructor turns into absent, the
                            // same result as a missing key.
                            builder.notificationIds = (tmpNode.isNull()) ? null : mNotificationIdListParser.parse(tmpNode);
                            break;

                        case "leaderBoardHash":
                            builder.leaderBoardHash = (tmpNode.isNull()) ? null : mStringValueParser.parse(tmpNode);

                            break;

                        case "removedItemIds":
                            builder.removedItemIds = (tmpNode.isNull()) ? null : mRemovedItemIdListParser.parse(tmpNode);
                            break;

                        case "questionHashMap":
                            builder.questionHashMap = (tmpNode.isNull()) ? null : mQuestionHashMapParser.parse(tmpNode);

                            break;


                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only the failing field is lost. For example, if notificationIds fails, a
                    // valid leaderBoardHash elsewhere in the object is still kept. An IOException
                    // is not caught and ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PublishedUserState so we may drop this from the " +
                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            // There is no required-field check, because every field ends up as an Optional.
            return builder.build();
        }

        @Nonnull
        private PublishedUserState parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already be on the object's START_OBJECT token when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken currentToken;
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                // Tokens that are not field names are skipped, so the switch only sees a name
                // whose value follows.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                currentToken = jsonParser.nextToken(); // Advances to the value, skipping the field

                // Catch any JsonContractException encountered per field so that we ignore deserialization of fields which
                // are not required and to continue parsing of all other fields.
                try {
                    switch (fieldName) {
                        case "notificationIds":
                            builder.notificationIds = (currentToken == JsonToken.VALUE_NULL) ? null : mNotificationIdListParser.parse(jsonParser);

                            break;

                        case "leaderBoardHash":
                            builder.leaderBoardHash = (currentToken == JsonToken.VALUE_NULL) ? null : mStringValueParser.parse(jsonParser);

                            break;

                        case "removedItemIds":
                            builder.removedItemIds = (currentToken == JsonToken.VALUE_NULL) ? null : mRemovedItemIdListParser.parse(jsonParser);

                            break;

                        case "questionHashMap":
                            // The map parser is called while the parser sits on the value's first
                            // token, so the nested object for questionHashMap is read here. If the
                            // field appears twice, the later value replaces the earlier one.
                            builder.questionHashMap = (currentToken == JsonToken.VALUE_NULL) ? null : mQuestionHashMapParser.parse(jsonParser);

                            break;

                        default:
                            // skipChildren jumps past an unknown field's nested object or array,
                            // so its inner names are not taken as fields of this object; for a
                            // scalar value it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PublishedUserState so we may drop this from the " +
                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
