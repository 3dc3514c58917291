/*
 * Reads a JSON object into an immutable images fragment that carries a required version, an
 * optional validUntil string and an optional string-to-string map of image URLs. The nested Parser
 * accepts either a parsed tree or a streaming Jackson parser. Both paths open a trace span, fill a
 * mutable Builder one field at a time, and then call build, which passes the builder to the
 * private constructor. Version and validUntil live on the parent builder, while the URL map lives
 * on this subclass's builder. A field that breaks its contract is logged and skipped rather than
 * aborting the object, and version is checked only after every key has been visited.
 */
package com.amazon.atv.title.v1.fragment.images.v1;

import com.amazon.atv.title.v1.ImagesFragment;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers.StringParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImagesFragmentV1 extends ImagesFragment {
    /**
     * Absent when the JSON had no imageUrls key, held an explicit null, or held a value the map
     * parser rejected; fromNullable in the constructor turns all three into Optional.absent.
     */
    public final Optional<ImmutableMap<String, String>> imageUrls;

    private ImagesFragmentV1(@Nonnull final Builder builder) {
        super(builder);
        imageUrls = Optional.fromNullable(builder.imageUrls);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ImagesFragmentV1)) {
            return false;
        }
        ImagesFragmentV1 that = (ImagesFragmentV1) other;
        // The parent's equals receives the original object, so the version and validUntil
        // comparison, with its own type check, has to pass before the maps are compared.
        return super.equals(other) && Objects.equal(imageUrls, that.imageUrls);
    }

    @Override
    public int hashCode() {
        // Folds the parent hash in, so two fragments that equals accepts, which also consults the
        // parent, produce the same hash.
        return Objects.hashCode(super.hashCode(), imageUrls);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("imageUrls", imageUrls).toString();
    }

    public static class Parser extends JacksonJsonParserBase<ImagesFragmentV1> {
        /**
         * Both keys and values of the URL map are read as plain strings. The version and
         * validUntil parsers are the same shared StringParser instance under two names.
         */
        private final MapParser<String, String> mUrlMapParser =
                MapParser.newParser(StringParser.INSTANCE, StringParser.INSTANCE);
        private final StringParser mFragmentVersionParser = StringParser.INSTANCE;
        private final StringParser mValidUntilTimestampParser = StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public ImagesFragmentV1 parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The span is ended in finally, so it closes even when parsing throws an IOException
            // or a contract exception.
            final Object traceToken = proxy.beginTrace("ImagesFragmentV1:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }
        
        @Nonnull
        @Override
        public ImagesFragmentV1 parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same shape as the tree overload, but with its own trace label so that the two parse
            // paths can be told apart.
            final Object traceToken = proxy.beginTrace("ImagesFragmentV1:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private ImagesFragmentV1 parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Rejects a non-object node, such as an array or a scalar, before any builder work is
            // done.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ImagesFragmentV1");

            final ImagesFragmentV1.Builder builder = new ImagesFragmentV1.Builder();
            // Keys are visited in the node's iteration order. Keys the switch doesn't know fall
            // through untouched, so extra fields are tolerated.
            final Iterator<String> fieldIter = jsonNode.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode node = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "version":
                            // An explicit JSON null clears the field instead of being handed to
                            // the string parser.
                            builder.version = node.isNull() ? null : mFragmentVersionParser.parse(node);
                            break;
                        case "validUntil":
                            builder.validUntil = node.isNull() ? null : mValidUntilTimestampParser.parse(node);
                            break;
                        case "imageUrls":
                            builder.imageUrls = node.isNull() ? null : mUrlMapParser.parse(node);
                            break;
                        default:
                            // ignore unknown fields.
                    }
                } catch (JsonContractException e) {
                    // Catching per field means one bad value, for example imageUrls given as a
                    // number, only leaves that builder field null; the error is reported through
                    // the proxy and the loop moves on to the next key.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing ImagesFragmentV1 so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after the loop, so version may appear anywhere in the object. Because a failed
            // version parse was swallowed above, a malformed version reaches this check as a
            // missing one.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
        
        @Nonnull
        private ImagesFragmentV1 parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ImagesFragmentV1.Builder builder = new ImagesFragmentV1.Builder();
            // The streaming parser must already sit on the object's opening START_OBJECT token;
            // the caller has to advance to it first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each step advances one token, and the loop stops once isInsideObject reports that
            // this object has closed.
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                // Only field names start a step. Value tokens are consumed inside the switch, so
                // anything else is passed over here.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves from the field name onto its value, so currentToken is the value's first
                // token, for example START_OBJECT for imageUrls or VALUE_STRING for version.
                jsonParser.nextToken();
                final JsonToken currentToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "version":
                            // On VALUE_NULL nothing is consumed, and the next loop step moves past
                            // the null token.
                            builder.version = (currentToken == JsonToken.VALUE_NULL) ? null : mFragmentVersionParser.parse(jsonParser);
                            break;
                        case "validUntil":
                            builder.validUntil = (currentToken == JsonToken.VALUE_NULL) ? null : mValidUntilTimestampParser.parse(jsonParser);
                            break;
                        case "imageUrls":
                            // A repeated key is parsed again on this path, so the later value
                            // overwrites the earlier one.
                            builder.imageUrls = (currentToken == JsonToken.VALUE_NULL) ? null : mUrlMapParser.parse(jsonParser);
                            break;
                        default:
                            // Skips the whole nested object or array of an unknown field in one
                            // call, so its inner FIELD_NAME tokens are not mistaken for this
                            // object's fields; on a scalar value it does nothing.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing ImagesFragmentV1 so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }

    public static class Builder extends ImagesFragment.Builder {
        /**
         * Stays null unless an imageUrls value parsed successfully; the constructor turns null
         * into an absent Optional.
         */
        public ImmutableMap<String, String> imageUrls;

        public ImagesFragmentV1 build() {
            // The constructor copies each builder reference once, so reassigning builder fields
            // afterwards does not change a fragment that is already built.
            return new ImagesFragmentV1(this);
        }
    }
}
