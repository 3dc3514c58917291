/*
 * Holds the list of Widevine key metadata entries and parses it from JSON, either from a Jackson
 * tree (JsonNode) or token by token from a streaming JsonParser. Both parse paths fill a
 * package-private Builder one field at a time. They then run a required-field check on keyMetadata
 * before calling build, whose private constructor also rejects a null list. A field whose value
 * throws JsonContractException is reported through ServiceTypesProxy and skipped, and parsing
 * continues with the remaining fields.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.atvplaybackresource.widevine.WidevineKeyMetadata;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * And immutable Java representation of the <code>WidevineLicenseMetadataV2</code> type.  Parsing is supported by
 * {@link com.amazon.avod.playbackresourcev2.WidevineLicenseMetadataV2.Parser}.
 */
public class WidevineLicenseMetadataV2 {
    /**
     * Non-null once constructed, and immutable, so the getter hands it out without copying.
     */
    private final ImmutableList<WidevineKeyMetadata> mKeyMetadata;

    private WidevineLicenseMetadataV2(@Nonnull final Builder builder) {
        // Throws NullPointerException with this message when the builder's list is null; both
        // parse paths run their own required-field check on it before reaching here.
        mKeyMetadata = Preconditions.checkNotNull(builder.mKeyMetadata, "Unexpected null field: keyMetadata");
    }

    @Nonnull
    public ImmutableList<WidevineKeyMetadata> getKeyMetadata() {
        return mKeyMetadata;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("keyMetadata", mKeyMetadata)
                .toString();
    }

    static class Builder {
        /**
         * Written directly by Parser and left null until a keyMetadata field is read, or when that
         * field is a JSON null.
         */
        private ImmutableList<WidevineKeyMetadata> mKeyMetadata;

        public WidevineLicenseMetadataV2 build() {
            return new WidevineLicenseMetadataV2(this);
        }
    }

    public static class Parser extends PlaybackResourcesParserBase<WidevineLicenseMetadataV2> {
        private final ListParser<WidevineKeyMetadata> mWidevineKeyMetadataListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, WidevineLicenseMetadataV2.class);
            // Each element of the keyMetadata array is parsed by a WidevineKeyMetadata.Parser that
            // shares this parser's ObjectMapper.
            mWidevineKeyMetadataListParser = ListParser.newParser(new WidevineKeyMetadata.Parser(objectMapper));
        }

        @Override
        @Nonnull
        protected WidevineLicenseMetadataV2 parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "WidevineLicenseMetadataV2");
            Builder obj = new Builder();
            final Iterator<String> it = rootNode.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode currentNode = rootNode.get(fieldName);
                try {
                    // Only keyMetadata is recognised; any other field name falls through the
                    // switch and is ignored.
                    switch (fieldName) {
                        case "keyMetadata":
                            // A JSON null leaves the field null rather than passing the node to
                            // the list parser, so the check after the loop handles it.
                            obj.mKeyMetadata = currentNode.isNull() ? null : mWidevineKeyMetadataListParser.parse(currentNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // The field keeps its previous value, normally null, so a failed keyMetadata
                    // still reaches the required-field check below.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing WidevineLicenseMetadataV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                    continue;
                }
            }
            // Runs only after every field has been visited, so the position of keyMetadata in the
            // object does not matter.
            JsonParsingUtils.checkNotNull(obj.mKeyMetadata, this, "keyMetadata");
            return obj.build();
        }

        @Override
        @Nonnull
        protected WidevineLicenseMetadataV2 parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            Builder obj = new Builder();
            // The parser must already be on the object's opening token, and the loop starts from
            // the first token inside it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves onto the value, so both the null test and the sub-parser start from
                    // the value's first token.
                    jp.nextToken();
                    final JsonToken tokenAfterField = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "keyMetadata":
                                // A repeated key overwrites the earlier value:
                                // {"keyMetadata":[...],"keyMetadata":null} ends with a null field.
                                // The loop's next nextToken expects the list parser to stop on the
                                // array's closing token.
                                obj.mKeyMetadata = tokenAfterField == JsonToken.VALUE_NULL ? null : mWidevineKeyMetadataListParser.parse(jp);
                                break;
                            default:
                                // skipChildren jumps to the matching end of a nested object or
                                // array and does nothing on a scalar, so the following nextToken
                                // lands on the next field name or the closing brace.
                                jp.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing WidevineLicenseMetadataV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                        continue;
                    }
                }
            }
            JsonParsingUtils.checkNotNull(obj.mKeyMetadata, this, "keyMetadata");
            return obj.build();
        }
    }
}
