/*
 * Models a request for personalized data that carries four required strings and an optional
 * string-to-string map, and parses it from JSON either as a tree or as a stream. Each route traces
 * itself and fills a Builder field by field, using a shared string parser or a map parser. It logs
 * and skips any field whose value breaks its contract, then checks the four required fields before
 * calling build(). The constructor repeats those null checks with Preconditions, so a Builder
 * filled by hand without a required field fails in build() with NullPointerException. A missing or
 * null parameters map is held as an absent Optional.
 */
package com.amazon.victoryroadservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetPersonalizedDataRequest {
    public final String features;
    public final String playbackTimestamp;
    public final Optional<ImmutableMap<String, String>> parameters;
    public final String entityId;
    public final String clientId;

    private GetPersonalizedDataRequest(@Nonnull Builder builder) {
        // The checks run in this order, so when several required fields are null the message names
        // the first null one among features, playbackTimestamp, entityId and clientId.
        features = Preconditions.checkNotNull(builder.features, "Unexpected null field: features");
        playbackTimestamp = Preconditions.checkNotNull(builder.playbackTimestamp, "Unexpected null field: playbackTimestamp");
        // Missing and explicit-null parameters both become Optional.absent() and compare equal; an
        // empty map stays present and is not equal to absent.
        parameters = Optional.fromNullable(builder.parameters);
        entityId = Preconditions.checkNotNull(builder.entityId, "Unexpected null field: entityId");
        clientId = Preconditions.checkNotNull(builder.clientId, "Unexpected null field: clientId");
    }

    @java.lang.Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GetPersonalizedDataRequest)) {
            return false;
        } else {
            final GetPersonalizedDataRequest that = (GetPersonalizedDataRequest)obj;
            // All five fields are compared; parameters is compared as an Optional, so absent
            // equals absent and present maps compare by their entries.
            return Objects.equal(this.features, that.features)
                && Objects.equal(this.playbackTimestamp, that.playbackTimestamp)
                && Objects.equal(this.parameters, that.parameters)
                && Objects.equal(this.entityId, that.entityId)
                && Objects.equal(this.clientId, that.clientId);
        }
    }

    @java.lang.Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(features, playbackTimestamp, parameters, entityId, clientId);
    }

    @java.lang.Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("features", features)
            .add("playbackTimestamp", playbackTimestamp)
            .add("parameters", parameters)
            .add("entityId", entityId)
            .add("clientId", clientId)
            .toString();
    }

    /**
     * Fields are public and unchecked until build(); parameters expects an ImmutableMap, which the
     * map parser supplies.
     */
    public static class Builder {
        public String features;
        public String playbackTimestamp;
        public ImmutableMap<String, String> parameters;
        public String entityId;
        public String clientId;

        public Builder() {
        }

        public GetPersonalizedDataRequest build() {
            return new GetPersonalizedDataRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetPersonalizedDataRequest> {        
        private final MapParser<String, String> mMapOfStringsParser;
        private final SimpleParsers.StringParser mStringParser;
    
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Reads a JSON object whose keys and values are both parsed with the string parser.
            mMapOfStringsParser = MapParser.newParser(
                SimpleParsers.StringParser.INSTANCE,
                SimpleParsers.StringParser.INSTANCE);
            // The same shared instance serves as the map's key and value parser and as the parser
            // for the four string fields.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }
    
        /**
         * Parses the supplied JsonNode into the java object
         *
         * @param node the json object to parse
         * @return lower object structure as java type
         * @throws JsonContractException if there's an error in the structure of the passed in json
         */
        @Override
        public @Nonnull GetPersonalizedDataRequest parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Trace named for the tree route; it is closed in finally even when a required field
            // is missing.
            final Object traceToken = proxy.beginTrace("GetPersonalizedDataRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }
    
        /**
         * Parses the supplied JsonParser into the java object parsing
         * @param parser the json object to parse
         * @return lower object structure as java type
         * @throws JsonContractException if there's an error in the structure of the passed in json
         */
        @Override
        public @Nonnull GetPersonalizedDataRequest parse(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // A separate trace name tells the streaming route apart from the tree route.
            final Object traceToken = proxy.beginTrace("GetPersonalizedDataRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }
    
        @Nonnull
        private GetPersonalizedDataRequest parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Checks that the input node is a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "GetPersonalizedDataRequest");
    
            final Builder builder = new Builder();
    
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String name = it.next();
                final JsonNode field = node.get(name);
                try {
                    // Unknown names have no case and are ignored. An explicit JSON null sets the
                    // field to null, and for a required field the checks after the loop catch it.
                    switch (name) {
                        case "features":
                            builder.features = field.isNull()
                                ? null
                                : mStringParser.parse(field);
                            break;
                        case "playbackTimestamp":
                            builder.playbackTimestamp = field.isNull()
                                ? null
                                : mStringParser.parse(field);
                            break;
                        case "parameters":
                            builder.parameters = field.isNull()
                                ? null
                                : mMapOfStringsParser.parse(field);
                            break;
                        case "entityId":
                            builder.entityId = field.isNull()
                                ? null
                                : mStringParser.parse(field);
                            break;
                        case "clientId":
                            builder.clientId = field.isNull()
                                ? null
                                : mStringParser.parse(field);
                            break;
                    }
                } catch (JsonContractException ex) {
                    // The failing field is left unset and parsing continues; if the field is
                    // required, the checks below report the gap rather than this handler.
                    ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing GetPersonalizedDataRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            // These run after the loop so every field has had its chance to be set. For example,
            // {"features":"a","playbackTimestamp":"t","entityId":"e"} is flagged here on clientId.
            // If a check does not stop parsing, the constructor's Preconditions still reject the
            // null.
            JsonParsingUtils.checkNotNull(builder.features, this, "features");
            JsonParsingUtils.checkNotNull(builder.playbackTimestamp, this, "playbackTimestamp");
            JsonParsingUtils.checkNotNull(builder.entityId, this, "entityId");
            JsonParsingUtils.checkNotNull(builder.clientId, this, "clientId");
    
            return builder.build();
        }
    
        @Nonnull
        private GetPersonalizedDataRequest parseInternal(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must place the parser on START_OBJECT first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
    
            // Each field name is followed by one extra nextToken, so the value parser starts on
            // the value's first token; the loop's own nextToken then moves past the value's last
            // token.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken fieldValue = parser.getCurrentToken();
                
                try {
                    switch (fieldName) {
                        case "features":
                            // The null test uses the current token rather than a parsed value, so
                            // a JSON null never reaches the string parser.
                            builder.features = fieldValue == JsonToken.VALUE_NULL
                                ? null
                                : mStringParser.parse(parser);
                            break;
                        case "playbackTimestamp":
                            builder.playbackTimestamp = fieldValue == JsonToken.VALUE_NULL
                                ? null
                                : mStringParser.parse(parser);
                            break;
                        case "parameters":
                            // The map parser consumes the whole nested object and must leave the
                            // parser on its closing brace for the loop to stay aligned.
                            builder.parameters = fieldValue == JsonToken.VALUE_NULL
                                ? null
                                : mMapOfStringsParser.parse(parser);
                            break;
                        case "entityId":
                            builder.entityId = fieldValue == JsonToken.VALUE_NULL
                                ? null
                                : mStringParser.parse(parser);
                            break;
                        case "clientId":
                            builder.clientId = fieldValue == JsonToken.VALUE_NULL
                                ? null
                                : mStringParser.parse(parser);
                            break;
                        default:
                            // Unknown fields are skipped along with any nested content, so their
                            // inner keys cannot be taken for this object's fields. A repeated
                            // known key is parsed again, and the last successful value wins.
                            parser.skipChildren();
                    }
                } catch (JsonContractException ex) {
                    // The field keeps its earlier value, null unless the key appeared before, and
                    // the loop continues with the next token.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetPersonalizedDataRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            // These are the same required-field checks as in the tree route, so both routes accept
            // and reject the same inputs.
            JsonParsingUtils.checkNotNull(builder.features, this, "features");
            JsonParsingUtils.checkNotNull(builder.playbackTimestamp, this, "playbackTimestamp");
            JsonParsingUtils.checkNotNull(builder.entityId, this, "entityId");
            JsonParsingUtils.checkNotNull(builder.clientId, this, "clientId");
    
            return builder.build();
        }
    
    }    
}
