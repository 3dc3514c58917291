/*
 * Holds one CDN entry for a Sye stream as five plain strings and reads it from JSON. Parser walks
 * either a Jackson tree or a token stream key by key and passes each known key's value to the
 * shared string parser. It stores the results in a Builder, and build() copies them into a final
 * SyeCdn. These fields are not wrapped in Optional. A missing key, an explicit null and a value
 * that fails to parse all leave the field null.
 */
package com.amazon.atvplaybackresource;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * One CDN that serves a Sye stream: its name, the URL set (consumption) id, the frontend URL, the channel id and the access token. Fields are null when the response left them out; users check the ones they need.
 */
public class SyeCdn {
    public final String cdnName;
    public final String urlSetId;
    public final String frontendUrl;
    public final String channelId;
    public final String token;

    /**
     * Copies the builder's values as they are, with no wrapping, so any of the five may be null.
     */
    private SyeCdn(@Nonnull final Builder builder) {
        this.cdnName = builder.cdnName;
        this.urlSetId = builder.urlSetId;
        this.frontendUrl = builder.frontendUrl;
        this.channelId = builder.channelId;
        this.token = builder.token;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SyeCdn)) {
            return false;
        }
        final SyeCdn other = (SyeCdn) obj;
        // Compares all five strings with null-tolerant equality. For example, two entries that
        // both lack channelId and match on the rest are equal.
        return Objects.equal(this.cdnName, other.cdnName) && Objects.equal(this.urlSetId, other.urlSetId) && Objects.equal(this.frontendUrl, other.frontendUrl) && Objects.equal(this.channelId, other.channelId) && Objects.equal(this.token, other.token);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal entries hash alike; a new field must go
        // into both methods.
        return Objects.hashCode(this.cdnName, this.urlSetId, this.frontendUrl, this.channelId, this.token);
    }

    @Override
    public String toString() {
        // Lists every field as it is, token included, and prints null for unset ones.
        return MoreObjects.toStringHelper(this)
                .add("cdnName", this.cdnName)
                .add("urlSetId", this.urlSetId)
                .add("frontendUrl", this.frontendUrl)
                .add("channelId", this.channelId)
                .add("token", this.token)
                .toString();
    }

    /**
     * Mutable holder that the parser fills. The last assignment to a field wins, and each build()
     * call makes a new SyeCdn from the current values.
     */
    public static class Builder {
        public String cdnName;
        public String urlSetId;
        public String frontendUrl;
        public String channelId;
        public String token;

        @Nonnull
        public SyeCdn build() {
            return new SyeCdn(this);
        }
    }

    /**
     * Reads a SyeCdn from a tree or a stream. Unknown keys are ignored; a field that breaks its
     * contract is reported and left unset, and a required field left unset fails the parse.
     */
    public static class Parser extends JacksonJsonParserBase<SyeCdn> {
        /**
         * All five fields refer to the same shared StringParser singleton, so the Parser holds no
         * per-call state and can be reused.
         */
        private final SimpleParsers.StringParser mCdnNameParser;
        private final SimpleParsers.StringParser mUrlSetIdParser;
        private final SimpleParsers.StringParser mFrontendUrlParser;
        private final SimpleParsers.StringParser mChannelIdParser;
        private final SimpleParsers.StringParser mTokenParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mCdnNameParser = SimpleParsers.StringParser.INSTANCE;
            mUrlSetIdParser = SimpleParsers.StringParser.INSTANCE;
            mFrontendUrlParser = SimpleParsers.StringParser.INSTANCE;
            mChannelIdParser = SimpleParsers.StringParser.INSTANCE;
            mTokenParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public SyeCdn parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The token from beginTrace is returned to endTrace in finally, so the trace ends even
            // if parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("SyeCdn:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public SyeCdn parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("SyeCdn:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private SyeCdn parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The root is checked to be an object before the builder is made or any key is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "SyeCdn");
            final SyeCdn.Builder builder = new SyeCdn.Builder();
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "cdnName":
                            // An explicit JSON null and a missing key both leave the builder field
                            // null.
                            builder.cdnName = childNode.isNull() ? null : mCdnNameParser.parse(childNode);
                            break;
                        case "urlSetId":
                            builder.urlSetId = childNode.isNull() ? null : mUrlSetIdParser.parse(childNode);
                            break;
                        case "frontendUrl":
                            builder.frontendUrl = childNode.isNull() ? null : mFrontendUrlParser.parse(childNode);
                            break;
                        case "channelId":
                            builder.channelId = childNode.isNull() ? null : mChannelIdParser.parse(childNode);
                            break;
                        case "token":
                            builder.token = childNode.isNull() ? null : mTokenParser.parse(childNode);
                            break;
                        // Unknown keys are ignored, and no skipping is needed because the tree is
                        // already fully read.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SyeCdn so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Nothing here rejects a missing key, so {} yields a SyeCdn with all five fields null.
            return builder.build();
        }

        @Nonnull
        private SyeCdn parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final SyeCdn.Builder builder = new SyeCdn.Builder();
            // The caller must already have placed the stream on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass advances one token while isInsideObject accepts it. Tokens that are not
            // field names are passed over.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the key to its value, so the null test and the string parser both see
                // the value token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "cdnName":
                            // A key repeated in the stream overwrites its earlier value. For
                            // example, cdnName "a" then cdnName null leaves cdnName null.
                            builder.cdnName = currentToken == JsonToken.VALUE_NULL ? null : mCdnNameParser.parse(parser);
                            break;
                        case "urlSetId":
                            builder.urlSetId = currentToken == JsonToken.VALUE_NULL ? null : mUrlSetIdParser.parse(parser);
                            break;
                        case "frontendUrl":
                            builder.frontendUrl = currentToken == JsonToken.VALUE_NULL ? null : mFrontendUrlParser.parse(parser);
                            break;
                        case "channelId":
                            builder.channelId = currentToken == JsonToken.VALUE_NULL ? null : mChannelIdParser.parse(parser);
                            break;
                        case "token":
                            builder.token = currentToken == JsonToken.VALUE_NULL ? null : mTokenParser.parse(parser);
                            break;
                        default:
                            // For an unknown key with an object or array value, skipChildren
                            // passes over the whole value so the next read lands on the following
                            // key.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the failing parse left the stream on the start of an object or array,
                    // skipChildren passes over the rest of that value before the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SyeCdn so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
