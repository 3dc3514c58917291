/*
 * Holds an immutable pair of an optional URL string and an optional integer bitrate, and builds it
 * from a JSON object given either as a Jackson tree node or as a streaming parser. Both parse
 * paths fill a mutable Builder one field at a time, and build() then wraps each field in an
 * Optional, so a field that is missing, JSON null, or fails to parse ends up absent. A field whose
 * parse throws JsonContractException is reported through ServiceTypesProxy and skipped, while
 * other IOExceptions still propagate. The streaming path needs the parser already positioned on
 * the object's START_OBJECT token.
 */
package com.amazon.urlvending;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class LinearAssetUrl {

    public final Optional<String> url;
    public final Optional<Integer> bitrate;

    /**
     * Optional.fromNullable turns a null builder field into absent, so a Builder with nothing set
     * yields two absent values rather than nulls.
     */
    private LinearAssetUrl(final Builder builder) {
        url = Optional.fromNullable(builder.url);
        bitrate = Optional.fromNullable(builder.bitrate);
    }

    
    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if (!(obj instanceof LinearAssetUrl)) {
            return false;
        }
        LinearAssetUrl other = (LinearAssetUrl) obj;
        // Compares the Optionals themselves, so two instances with both fields absent are equal,
        // and an absent bitrate never equals a present one.
        return Objects.equal(url, other.url) &&
            Objects.equal(bitrate, other.bitrate);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(url,bitrate);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("url", url)
            .add("bitrate", bitrate)
            .toString();
    }


    /**
     * Parser to help parse JSONs into a LinearAssetUrl object.
     */
    public static class Parser extends JacksonJsonParserBase<LinearAssetUrl> {
        


        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public LinearAssetUrl parse(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes even when parsing throws.
            final Object traceToken = proxy.beginTrace("LinearAssetUrl:ParseTree");

            try {
                return parseInternal(input);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public LinearAssetUrl parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("LinearAssetUrl:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private LinearAssetUrl parseInternal(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            // Rejects non-object input before any field is read, so a JSON array or scalar throws
            // instead of producing an all-absent result.
            JsonParsingUtils.throwIfNotObject(input, "LinearAssetUrl");

            final Builder builder = new Builder();

            Iterator<String> fieldIter = input.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = input.get(fieldName);
                try {
                    // With no default branch, unknown keys are simply never read; for example
                    // {"url":"a","bitrate":null,"x":[1]} yields url "a", an absent bitrate, and
                    // "x" ignored.
                    switch (fieldName) {
                        case "url" :
                            builder.url =
                                fieldValue.isNull() ?
                                    null :
                                    mStringParser.parse(fieldValue);
                            break;
                        case "bitrate" :
                            builder.bitrate =
                                fieldValue.isNull() ?
                                    null :
                                    mIntegerParser.parse(fieldValue);
                            break;
                        
                        
                    }
                } catch (final JsonContractException jse) {
                    // The failing field keeps whatever the builder already held, which is null
                    // unless an earlier duplicate key set it, so it usually comes out absent and
                    // the loop moves on to the next name.
                    ServiceTypesProxy.getInstance().exception(jse,
                        fieldName + " failed to parse " +
                        "when parsing LinearAssetUrl so we may drop this from the response (if " +
                        "field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private LinearAssetUrl parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have advanced the parser onto START_OBJECT, and checkEqual enforces
            // this before the first nextToken call.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop stops once JsonValidator reports that the token is no longer inside
                // this object, which leaves the parser at the object's end.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the name to the first token of its value, so valueToken is, for
                // example, VALUE_STRING, VALUE_NULL or START_OBJECT.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "url" :
                            // A later duplicate "url" key overwrites an earlier value, and a later
                            // null resets it to absent.
                            builder.url =
                                valueToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        case "bitrate" :
                            builder.bitrate =
                                valueToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mIntegerParser.parse(parser);
                            break;
                        
                        
                        default:
                            // For an unknown key whose value is an object or array, skipChildren
                            // jumps over all of it so its inner names are not taken as this
                            // object's fields; for a scalar value it does nothing.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException jse) {
                    // If the parser still sits on the opening token of the failed value, this
                    // skips the rest of that value so the loop stays aligned with this object's
                    // own fields.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jse,
                        fieldName + " failed to parse " +
                        "when parsing LinearAssetUrl so we may drop this from the response (if " +
                        "field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
        
    }


    
    
     /**
      * A mutable holder whose public fields the parsers fill and the private constructor reads
      * once; build() accepts any field left null.
      */
     public static class Builder {
        public String url;
        public Integer bitrate;

        public LinearAssetUrl build() {
            return new LinearAssetUrl(this);
        }
    }

}
