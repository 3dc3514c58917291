/*
 * Holds one immutable stats line (a required actor name and list of detail strings, plus an
 * optional column count and content group id) and builds it from JSON. Both Parser entry points,
 * one taking a JsonNode tree and one taking a streaming JsonParser, fill a mutable Builder key by
 * key. They then check the required fields and call build, whose constructor wraps the optional
 * values in Guava Optional. Each entry point runs inside a ServiceTypesProxy trace that is closed
 * in a finally block. A field whose value fails to parse is reported and left unset rather than
 * aborting the whole object.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PlayerStatsLine {

    @Nonnull
    public final Optional<Integer> customDetailColumnCount;

    @Nonnull
    public final String actorName;

    @Nonnull
    public final Optional<String> contentGroupId;

    @Nonnull
    public final ImmutableList<String> detailData;

    /**
     * build() must have set actorName and detailData, or Preconditions.checkNotNull throws
     * NullPointerException naming the field; null optional values become Optional.absent().
     */
    private PlayerStatsLine(Builder builder) {
        this.customDetailColumnCount = Optional.fromNullable(builder.customDetailColumnCount);
        this.actorName = Preconditions.checkNotNull(builder.actorName, "Unexpected null field: actorName");
        this.contentGroupId = Optional.fromNullable(builder.contentGroupId);
        this.detailData = Preconditions.checkNotNull(builder.detailData, "Unexpected null field: detailData");
    }


    /**
     * Value equality over all four fields; Optional and ImmutableList compare by content, so two
     * lines parsed from identical JSON are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PlayerStatsLine)) {
            return false;
        }
        PlayerStatsLine that = (PlayerStatsLine) obj;
        return Objects.equal(this.customDetailColumnCount, that.customDetailColumnCount) &&
                Objects.equal(this.actorName, that.actorName) &&
                Objects.equal(this.contentGroupId, that.contentGroupId) &&
                Objects.equal(this.detailData, that.detailData);
    }

    /**
     * Hashes the same four fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(customDetailColumnCount, actorName, contentGroupId, detailData);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("customDetailColumnCount", customDetailColumnCount)
                .add("actorName", actorName)
                .add("contentGroupId", contentGroupId)
                .add("detailData", detailData)
                .toString();
    }

    /**
     * Mutable, unchecked holder that the parsers fill; any field may be null until build(), which
     * enforces the two required ones.
     */
    public static class Builder {
        public Integer customDetailColumnCount;

        public String actorName;

        public String contentGroupId;

        public ImmutableList<String> detailData;

        public Builder() {
        }

        public PlayerStatsLine build() {
            return new PlayerStatsLine(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PlayerStatsLine> {
        /**
         * Built once per Parser instance and reused for every object it parses; the list parser
         * applies the string parser to each element of detailData.
         */
        private final ListParser<String> mPlayerStatsLineDetailDataListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public PlayerStatsLine parse(@Nonnull final JsonNode topNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The handle is ended in the finally block, so the trace closes even when
            // parseInternal throws.
            final Object handle = serviceTypesProxy.beginTrace("PlayerStatsLine:ParseTree");
            try {
                return parseInternal(topNode);
            } finally {
                serviceTypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private PlayerStatsLine parseInternal(@Nonnull final JsonNode topNode) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(topNode, "PlayerStatsLine");

            final Builder builder = new Builder();

            // Example: {"actorName":"A","detailData":["1","2"],"x":5} sets two fields and ignores
            // x, giving an absent column count and an absent content group id.
            Iterator<String> fieldNames = topNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode node = topNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "actorName":
                            // A JSON null is stored as null without calling the parser, so an
                            // explicit null counts the same as a missing key.
                            builder.actorName = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "contentGroupId":
                            builder.contentGroupId = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "customDetailColumnCount":
                            builder.customDetailColumnCount = (node.isNull()) ? null : mIntegerParser.parse(node);
                            break;
                        case "detailData":
                            builder.detailData = (node.isNull()) ? null : mPlayerStatsLineDetailDataListParser.parse(node);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException jce) {
                    // A contract failure in one field is logged and the loop moves on; the field
                    // keeps its earlier value, so a required field stays null and is caught by the
                    // checks below.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PlayerStatsLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }

            // Required fields are checked through JsonParsingUtils here, after all keys are read
            // and before build(), whose constructor would otherwise throw NullPointerException on
            // them.
            JsonParsingUtils.checkNotNull(builder.actorName, this, "actorName");
            JsonParsingUtils.checkNotNull(builder.detailData, this, "detailData");

            return builder.build();
        }

        @Nonnull
        @Override
        public PlayerStatsLine parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypesProxy.beginTrace("PlayerStatsLine:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private PlayerStatsLine parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must already have moved the parser onto this object's START_OBJECT token;
            // from here the loop pulls tokens itself.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;
            // Each pass reads one token; the loop ends at the first token isInsideObject rejects,
            // and tokens other than FIELD_NAME are passed over.
            while (true) {
                token = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if(token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Advances from the key to its value, so each case below starts parsing on the
                // value's first token.
                token = jsonParser.nextToken();

                // This is the token just returned by nextToken; a VALUE_NULL is stored as null
                // without calling a parser.
                final JsonToken currentToken = jsonParser.getCurrentToken();

                try {
                    // If a key appears twice, the later successful value overwrites the earlier
                    // one.
                    switch (fieldName) {
                        case "actorName":
                            builder.actorName = (currentToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse(jsonParser);
                            break;
                        case "contentGroupId":
                            builder.contentGroupId = (currentToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse(jsonParser);
                            break;
                        case "customDetailColumnCount":
                            builder.customDetailColumnCount = (currentToken == JsonToken.VALUE_NULL ) ? null : mIntegerParser.parse(jsonParser);
                            break;
                        case "detailData":
                            builder.detailData = (currentToken == JsonToken.VALUE_NULL ) ? null : mPlayerStatsLineDetailDataListParser.parse(jsonParser);
                            break;
                        default:
                            // For an unknown nested object or array, skipChildren jumps to its
                            // closing token so the next nextToken lands on the following key; for
                            // a scalar value it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException jce) {
                    // Same recovery as the tree path: log the failure, leave the field as it was,
                    // and keep reading.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing PlayerStatsLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }

            JsonParsingUtils.checkNotNull(builder.actorName, this, "actorName");
            JsonParsingUtils.checkNotNull(builder.detailData, this, "detailData");

            return builder.build();
        }
    }
}
