/*
 * Models a request naming a marketplace, a list of channel ids, a configuration token and an
 * optional start time, and builds it from JSON. Parser reads either a JsonNode tree or a streaming
 * JsonParser, each inside a trace, fills a public Builder field by field, checks the three
 * required fields, then calls build. Per-field parse failures are reported and parsing continues,
 * so a malformed value leaves its field null, which for a required field then reaches the
 * required-field checks. The constructor repeats the null checks, so a Builder filled by hand
 * cannot yield a request missing a required field either.
 */
package com.amazon.atv.schedule;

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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GetSchedulesWithEntryCountRequest {
    /**
     * The only optional field; a null or missing start time becomes Optional.absent().
     */
    public final Optional<Date> startingAt;
    public final String marketplaceId;
    public final ImmutableList<String> channelIds;
    public final String configurationToken;

    private GetSchedulesWithEntryCountRequest(@Nonnull Builder builder) {
        this.startingAt = Optional.fromNullable(builder.startingAt);
        // Preconditions.checkNotNull throws NullPointerException with this message when the
        // builder field is null; an empty channelIds list still passes, since only null is
        // refused.
        this.marketplaceId = Preconditions.checkNotNull(builder.marketplaceId, "Unexpected null field: marketplaceId");
        this.channelIds = Preconditions.checkNotNull(builder.channelIds, "Unexpected null field: channelIds");
        this.configurationToken = Preconditions.checkNotNull(
                builder.configurationToken, "Unexpected null field: configurationToken");
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof GetSchedulesWithEntryCountRequest)) { return false; }
        GetSchedulesWithEntryCountRequest other = (GetSchedulesWithEntryCountRequest) obj;
        // All four fields take part; startingAt is compared as an Optional, so two requests that
        // both lack a start time match on that field.
        return Objects.equal(this.startingAt, other.startingAt)
                && Objects.equal(this.marketplaceId, other.marketplaceId)
                && Objects.equal(this.channelIds, other.channelIds)
                && Objects.equal(this.configurationToken, other.configurationToken);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hashCode(this.startingAt, this.marketplaceId, this.channelIds, this.configurationToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("startingAt", this.startingAt)
                .add("marketplaceId", this.marketplaceId)
                .add("channelIds", this.channelIds)
                .add("configurationToken", this.configurationToken)
                .toString();
    }

    /**
     * Fields start null; build enforces the three required ones through the constructor and leaves
     * startingAt optional.
     */
    public static class Builder {
        public Date startingAt;
        public String marketplaceId;
        public ImmutableList<String> channelIds;
        public String configurationToken;

        @Nonnull
        public GetSchedulesWithEntryCountRequest build() {
            return new GetSchedulesWithEntryCountRequest(this);
        }
    }

    /**
     * Parses {@link GetSchedulesWithEntryCountRequest}s from their JSON representation into instances of model classes.
     */
    public static class Parser extends JacksonJsonParserBase<GetSchedulesWithEntryCountRequest> {
        // Create inner parsers for all fields

        private final ListParser<String> mStationListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.DateParser mTimestampParser = SimpleParsers.DateParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param objectMapper An {@link ObjectMapper} instance that this parser will use to transform
         *                     the JSON text to its object form.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // The mapper goes only to the base class; none of this parser's field parsers takes
            // it, so they are set up at their declarations.
            super(objectMapper);
        }

        /**
         * Parses the response in JSON form from the input {@link JsonNode node}.
         * @param jsonObject An instance of {@link JsonNode} representing the whole response object hierarchy.
         * @return An instance of {@link GetSchedulesWithEntryCountRequest} corresponding to the response.
         */
        @Override
        @Nonnull
        public GetSchedulesWithEntryCountRequest parse(@Nonnull JsonNode jsonObject) throws IOException,
                JsonContractException {
            com.amazon.avod.servicetypes.ServiceTypesProxy serviceTypesProxy =
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            final Object traceContext;

            traceContext = serviceTypesProxy.beginTrace("GetSchedulesWithEntryCountRequest:ParseTree");
            // The finally block ends the trace even when parsing throws, so every beginTrace is
            // matched by an endTrace.
            try {
                return parseInternal(jsonObject);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        /**
         * A JSON parser for {@link GetSchedulesWithEntryCountRequest}s. This method takes in a stream of Json elements
         * from the underlying parser and creates a model object.
         * The {@link JsonParser parser} should be pointing to a START_OBJECT
         * for an {@link GetSchedulesWithEntryCountRequest} when this method is called.
         * @param parser An instance of {@link JsonParser} representing the whole response object hierarchy.
         * @return An instance of {@link GetSchedulesWithEntryCountRequest} corresponding to the response.
         */
        @Override
        @Nonnull
        public GetSchedulesWithEntryCountRequest parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            com.amazon.avod.servicetypes.ServiceTypesProxy serviceTypesProxy =
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            final Object traceContext;

            traceContext = serviceTypesProxy.beginTrace("GetSchedulesWithEntryCountRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Nonnull
        private GetSchedulesWithEntryCountRequest parseInternal(@Nonnull final JsonNode jsonObject)
                throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read, so the loop below
            // can walk field names.
            JsonParsingUtils.throwIfNotObject(jsonObject, "GetSchedulesWithEntryCountRequest");
            final Builder builder = new Builder();

            for (Iterator<String> it = jsonObject.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode current = jsonObject.get(fieldName);
                try {
                    switch (fieldName) {
                        case "channelIds":
                            // channelIds goes through a list parser over strings, so ["a","b"]
                            // becomes a two-element ImmutableList.
                            builder.channelIds = current.isNull() ? null : mStationListParser.parse(current);
                            break;
                        case "configurationToken":
                            builder.configurationToken = current.isNull() ? null : mStringParser.parse(current);
                            break;
                        case "marketplaceId":
                            builder.marketplaceId = current.isNull() ? null : mStringParser.parse(current);
                            break;
                        case "startingAt":
                            // A null startingAt leaves the builder field null, giving the same
                            // absent start time as a missing key.
                            builder.startingAt = current.isNull() ? null : mTimestampParser.parse(current);
                            break;
                        default:
                            // Unknown keys are ignored; the tree is read by key, so nothing needs
                            // skipping.
                            break;
                    }
                } catch (JsonContractException ex) {
                    // A failing field is reported and left as it was, so a malformed required
                    // field shows up as a missing one at the checks below rather than here.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing GetSchedulesWithEntryCountRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after every key has been read, so key order in the
            // JSON does not matter; for example {"marketplaceId":"m","channelIds":["a"]} fills its
            // two fields and then has no configurationToken when these checks run.
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(builder.channelIds, this, "channelIds");
            JsonParsingUtils.checkNotNull(builder.configurationToken, this, "configurationToken");
            // build repeats the null checks with Preconditions, so a null required field cannot
            // reach an instance even if the checks above return.
            return builder.build();
        }

        @Nonnull
        private GetSchedulesWithEntryCountRequest parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken current = parser.getCurrentToken();
            // The caller must leave the parser on this request's START_OBJECT; tokens are then
            // read while JsonValidator.isInsideObject reports the object as still open.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, current, parser);
            while (JsonValidator.isInsideObject(current = parser.nextToken())) {
                if (current != JsonToken.FIELD_NAME) {
                    // Unknown token, just skip.
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name to its value token; the null check and each field
                // parser start from this token.
                current = parser.nextToken();
                try {
                    switch (fieldName) {
                        case "channelIds":
                            // A later duplicate key replaces the earlier value, and a null token
                            // sets the field to null, which for channelIds then meets the required
                            // check after the loop.
                            builder.channelIds = current == JsonToken.VALUE_NULL ? null : mStationListParser.parse(parser);
                            break;
                        case "configurationToken":
                            builder.configurationToken = current == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "marketplaceId":
                            builder.marketplaceId = current == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "startingAt":
                            builder.startingAt = current == JsonToken.VALUE_NULL ? null : mTimestampParser.parse(parser);
                            break;
                        default:
                            // skipChildren passes over a whole nested object or array so its inner
                            // field names are not read as this request's fields; for a scalar it
                            // does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing GetSchedulesWithEntryCountRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same three required checks as the tree path, run once the loop has left the
            // object.
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(builder.channelIds, this, "channelIds");
            JsonParsingUtils.checkNotNull(builder.configurationToken, this, "configurationToken");
            // Reached only after the required checks; startingAt may still be null here and
            // becomes absent in the constructor.
            return builder.build();
        }
    }


}
