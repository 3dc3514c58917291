/*
 * Models a schedule response that holds an optional list of channel schedules, alongside the
 * expiry and now values set through the inherited ScheduleResponse builder, and turns JSON into
 * it. Parser has two entry points, one over a parsed JsonNode tree and one over a streaming
 * JsonParser. Each runs inside a trace and hands off to a matching parseInternal, which fills a
 * Builder field by field and then calls build. A field whose value fails to parse is reported and
 * left unset so parsing carries on, and unknown keys are ignored.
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GetScheduleForChannelResponse extends ScheduleResponse {
    /**
     * Absent when the JSON had no result key, had it as null, or its list failed to parse.
     */
    public final Optional<ImmutableList<ChannelSchedule>> result;

    private GetScheduleForChannelResponse(@Nonnull Builder builder) {
        super(builder);
        // Wrapping with fromNullable turns a null list into Optional.absent() rather than a null
        // field.
        this.result = Optional.fromNullable(builder.result);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof GetScheduleForChannelResponse)) { return false; }
        GetScheduleForChannelResponse other = (GetScheduleForChannelResponse) obj;
        // Equality needs both the ScheduleResponse part and result to match.
        return super.equals(other) && Objects.equal(this.result, other.result);
    }

    @Override
    public int hashCode() {
        // Folds the superclass hash in with result so that objects equal on both parts hash alike.
        return Objects.hashCode(super.hashCode(), this.result);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("result", this.result)
                .toString();
    }

    /**
     * Mutable with public fields so the parser can assign them directly; expiry and now are
     * inherited from ScheduleResponse.Builder, and build may be called with any of them still
     * null.
     */
    public static class Builder extends ScheduleResponse.Builder {
        public ImmutableList<ChannelSchedule> result;

        @Nonnull
        @Override
        public GetScheduleForChannelResponse build() {
            return new GetScheduleForChannelResponse(this);
        }
    }

    /**
     * Parses {@link GetScheduleForChannelResponse}s from their JSON representation into instances of model classes.
     */
    public static class Parser extends JacksonJsonParserBase<GetScheduleForChannelResponse> {
        // Create inner parsers for all fields

        private final ListParser<ChannelSchedule> mChannelScheduleListParser;
        private final SimpleParsers.DateParser mTimestampParser;

        /**
         * @param objectMapper An {@link ObjectMapper} instance that this parser will use to transform
         *                     the JSON text to its object form.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Built per Parser rather than shared, because the element parser needs this
            // ObjectMapper; the list parser hands every array element to ChannelSchedule.Parser.
            this.mChannelScheduleListParser = ListParser.newParser(new ChannelSchedule.Parser(objectMapper));
            this.mTimestampParser = SimpleParsers.DateParser.INSTANCE;
        }

        /**
         * Parses the response in JSON form from the input {@link JsonNode node}.
         * @param jsonObject An instance of {@link JsonNode} representing the whole response object hierarchy.
         * @return An instance of {@link GetScheduleForChannelResponse} corresponding to the response.
         */
        @Override
        @Nonnull
        public GetScheduleForChannelResponse parse(@Nonnull JsonNode jsonObject) throws IOException,
                JsonContractException {
            com.amazon.avod.servicetypes.ServiceTypesProxy serviceTypesProxy =
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            final Object traceContext;

            traceContext = serviceTypesProxy.beginTrace("GetScheduleForChannelResponse:ParseTree");
            // The finally block ends the trace even when parsing throws IOException or
            // JsonContractException, so every beginTrace is matched by an endTrace.
            try {
                return parseInternal(jsonObject);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        /**
         * A JSON parser for {@link GetScheduleForChannelResponse}s. This method takes in a stream of Json elements
         * from the underlying parser and creates a model object.
         * The {@link JsonParser parser} should be pointing to a START_OBJECT
         * for an {@link GetScheduleForChannelResponse} when this method is called.
         * @param parser An instance of {@link JsonParser} representing the whole response object hierarchy.
         * @return An instance of {@link GetScheduleForChannelResponse} corresponding to the response.
         */
        @Override
        @Nonnull
        public GetScheduleForChannelResponse parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            com.amazon.avod.servicetypes.ServiceTypesProxy serviceTypesProxy =
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            final Object traceContext;

            // Same bracketing as the tree entry point, under a separate label so streaming and
            // tree parses are traced apart.
            traceContext = serviceTypesProxy.beginTrace("GetScheduleForChannelResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Nonnull
        private GetScheduleForChannelResponse parseInternal(@Nonnull final JsonNode jsonObject)
                throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read, so the loop below
            // can walk field names.
            JsonParsingUtils.throwIfNotObject(jsonObject, "GetScheduleForChannelResponse");
            final Builder builder = new Builder();

            for (Iterator<String> it = jsonObject.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode current = jsonObject.get(fieldName);
                try {
                    switch (fieldName) {
                        case "expiry":
                            builder.expiry = current.isNull() ? null : mTimestampParser.parse(current);
                            break;
                        case "now":
                            builder.now = current.isNull() ? null : mTimestampParser.parse(current);
                            break;
                        case "result":
                            // For example {"result": null} yields an absent result, while
                            // {"result": [a, b]} yields a two-element list built by
                            // ChannelSchedule.Parser.
                            builder.result = current.isNull() ? null : mChannelScheduleListParser.parse(current);
                            break;
                        default:
                            // Unknown keys need no skipping here because the tree is read by key,
                            // unlike the streaming path.
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Only JsonContractException is caught: the failing field keeps whatever the
                    // builder already held (null on a first sighting) and the loop moves to the
                    // next key; IOException still escapes.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing GetScheduleForChannelResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private GetScheduleForChannelResponse parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken current = parser.getCurrentToken();
            // The caller must leave the parser on this object's START_OBJECT; tokens are then read
            // one by one while JsonValidator.isInsideObject reports the object as still open.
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
                        case "expiry":
                            // A later duplicate key overwrites an earlier one, because each
                            // assignment simply replaces the builder field.
                            builder.expiry = current == JsonToken.VALUE_NULL ? null : mTimestampParser.parse(parser);
                            break;
                        case "now":
                            builder.now = current == JsonToken.VALUE_NULL ? null : mTimestampParser.parse(parser);
                            break;
                        case "result":
                            builder.result = current == JsonToken.VALUE_NULL ? null : mChannelScheduleListParser.parse(parser);
                            break;
                        default:
                            // skipChildren passes over a whole nested object or array so its inner
                            // FIELD_NAME tokens are not taken as this object's fields; for a
                            // scalar it does nothing and the next nextToken moves on.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing GetScheduleForChannelResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No field is required here, so build runs even if no known key was seen, giving an
            // object whose result is absent.
            return builder.build();
        }
    }


}
