/*
 * Holds a transition-timecode request's content type, encrypted marketplace id and VCID as
 * immutable Optionals, built from a mutable Builder and filled from JSON by a Parser. Builder
 * fields start null, and the constructor wraps each with Optional.fromNullable, so a field that
 * was never set, was set to null, or failed to parse surfaces as absent rather than null. The
 * Parser reads the three named fields from either a JsonNode tree or a streaming JsonParser,
 * inside a ServiceTypesProxy trace. It ignores unknown fields and reports per-field parse failures
 * instead of throwing them. For example, {"vcid":"abc","contentType":null,"x":1} gives vcid
 * Optional.of("abc") with both other fields absent.
 */
package com.amazon.atvtransitiontimecodeservice;

import com.amazon.atvtransitiontimecodeservice.types.ContentType;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A view into a request for a transition timecode.
 * 
 */
public class TTSRequest {
    
    /** Not null, may be empty. */
    public final Optional<ContentType> contentType;
    /** Not null, may be empty. */
    public final Optional<String> encryptedMarketplaceId;
    /** Not null, may be empty. */
    public final Optional<String> vcid;
    
    
    /**
     * @param builder Not null
     */
    private TTSRequest(final Builder builder) {
        // Converts each nullable builder field into an Optional once; later changes to the builder
        // do not affect this instance.
        this.contentType = Optional.fromNullable(builder.contentType);
        this.encryptedMarketplaceId = Optional.fromNullable(builder.encryptedMarketplaceId);
        this.vcid = Optional.fromNullable(builder.vcid);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof TTSRequest)) {
            return false;
        }
        
        final TTSRequest other = (TTSRequest) obj;
        // All three Optionals must match; two absent values are equal, so two requests with only
        // vcid "abc" set compare equal.
        return Objects.equal(this.contentType, other.contentType)
            && Objects.equal(this.encryptedMarketplaceId, other.encryptedMarketplaceId)
            && Objects.equal(this.vcid, other.vcid);
    }
    
    
    @Override
    public int hashCode() {
        // The hash combines the same three fields used by equals, so equal requests hash alike.
        return Objects.hashCode(this.contentType, this.encryptedMarketplaceId, this.vcid);
    }
    
    
    @Override
    public String toString() {
        // Optional fields print in Guava's form, for example
        // TTSRequest{contentType=Optional.absent(), encryptedMarketplaceId=Optional.absent(),
        // vcid=Optional.of(abc)}.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("contentType", this.contentType);
        helper.add("encryptedMarketplaceId", this.encryptedMarketplaceId);
        helper.add("vcid", this.vcid);
        return helper.toString();
    }
    
    
    /**
     * Builder for {@link TTSRequest}
     */
    public static class Builder {
        
        /**
         * These public fields are mutable and default to null, which build turns into absent.
         */
        public ContentType contentType;
        public String encryptedMarketplaceId;
        public String vcid;
        
        
        /**
         * @return {@link TTSRequest} based on the contents of this Builder.
         */
        public TTSRequest build() {
            // Snapshots the current field values; the builder can be changed and reused for
            // another request.
            return new TTSRequest(this);
        }
        
        
    }

    
    /**
     * JSON parser for {@link TTSRequest}
     */
    public static class Parser extends JacksonJsonParserBase<TTSRequest> {
        
        
        private final SimpleParsers.StringParser encryptedMarketplaceIdParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser vcidParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * The enum parser is made once per Parser for ContentType, and the two string parsers
         * share one instance.
         */
        private final EnumParser<ContentType> contentTypeParser = EnumParser.newParser(ContentType.class);
        
        
        /**
         * @param mapper Not null
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public TTSRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace name tells tree parsing apart from streaming parsing, and the finally
            // block ends it even on error.
            Object traceId = proxy.beginTrace("TTSRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public TTSRequest parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("TTSRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private TTSRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Ensures the node is a JSON object before its fields are iterated.
            JsonParsingUtils.throwIfNotObject(node, "TTSRequest");
            final TTSRequest.Builder builder = new TTSRequest.Builder();

            // Fields other than the three known names match no case and are ignored.
            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                String fieldName = it.next();
                final JsonNode value = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "contentType": {
                            // A JSON null leaves contentType null, so the built request has it
                            // absent; other values go through the enum parser.
                            builder.contentType = value.isNull() ? null : contentTypeParser.parse(value);
                            break;
                        }
                        case "encryptedMarketplaceId": {
                            builder.encryptedMarketplaceId = value.isNull() ? null : encryptedMarketplaceIdParser.parse(value);
                            break;
                        }
                        case "vcid": {
                            // If two different fields fail, each is reported separately and the
                            // others are still read.
                            builder.vcid = value.isNull() ? null : vcidParser.parse(value);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // A field that fails keeps its earlier builder value, usually null, so the
                    // built request shows it as absent instead of failing the whole parse.
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName + " failed to parse when parsing "
                                    + "TTSRequest so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }
            
            return builder.build();
        }

        @Nonnull
        private TTSRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final TTSRequest.Builder builder = new TTSRequest.Builder();

            // Precondition: the parser must start on the object's opening token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Loops one token at a time until isInsideObject reports that the object has ended;
            // tokens other than field names are passed over.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value so the switch can test it for null before parsing it.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "contentType": {
                            // If a name appears twice in the stream, the later value overwrites
                            // the earlier one in the builder.
                            builder.contentType = nextToken == JsonToken.VALUE_NULL ? null : contentTypeParser.parse(parser);
                            break;
                        }
                        case "encryptedMarketplaceId": {
                            builder.encryptedMarketplaceId = nextToken == JsonToken.VALUE_NULL ? null : encryptedMarketplaceIdParser.parse(parser);
                            break;
                        }
                        case "vcid": {
                            builder.vcid = nextToken == JsonToken.VALUE_NULL ? null : vcidParser.parse(parser);
                            break;
                        }
                        default: {
                            // Unknown fields have their value skipped whole, so a nested object
                            // such as "x":{"vcid":"y"} cannot overwrite the real vcid.
                            parser.skipChildren();
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName + " failed to parse when parsing "
                                    + "TTSRequest so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }

            // Builds even when some fields were missing or failed; those fields come out absent.
            return builder.build();
        }
        
    }

}
