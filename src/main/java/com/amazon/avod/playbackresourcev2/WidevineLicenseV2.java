/*
 * Pairs a Widevine license blob with its WidevineLicenseMetadataV2 and parses both from JSON,
 * either from a Jackson tree or from a streaming JsonParser. Each path reads the metadata field
 * with a nested WidevineLicenseMetadataV2.Parser and the license field with the shared blob
 * parser, storing both in a Builder. Before build it runs a required-field check on each. A
 * JsonContractException for one field is reported through ServiceTypesProxy and parsing moves on,
 * so a bad metadata object leaves that field unset for the checks after the loop.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * And immutable Java representation of the <code>WidevineLicenseV2</code> type.  Parsing is supported by
 * {@link com.amazon.avod.playbackresourcev2.WidevineLicenseV2.Parser}.
 */
public class WidevineLicenseV2 {
    private final WidevineLicenseMetadataV2 mMetadata;
    /**
     * Kept as given and returned by getLicense; no copy is taken here or in the constructor.
     */
    private final ByteBuffer mLicense;

    private WidevineLicenseV2(@Nonnull final Builder builder) {
        // Both fields are required; a null in either throws NullPointerException naming that
        // field, metadata being checked first.
        mMetadata = Preconditions.checkNotNull(builder.mMetadata, "Unexpected null field: metadata");
        mLicense = Preconditions.checkNotNull(builder.mLicense, "Unexpected null field: license");
    }

    @Nonnull
    public WidevineLicenseMetadataV2 getMetadata() {
        return mMetadata;
    }

    @Nonnull
    public ByteBuffer getLicense() {
        // Returns the stored buffer itself, so every caller shares its position and limit.
        return mLicense;
    }

    @Override
    public String toString() {
        // ByteBuffer's toString reports position, limit and capacity, not the license bytes.
        return MoreObjects.toStringHelper(this)
                .add("license", mLicense)
                .add("metadata", mMetadata)
                .toString();
    }

    static class Builder {
        /**
         * Both fields stay null until their JSON fields are read, and are set back to null by a
         * JSON null value.
         */
        private ByteBuffer mLicense;
        private WidevineLicenseMetadataV2 mMetadata;

        public WidevineLicenseV2 build() {
            return new WidevineLicenseV2(this);
        }
    }

    public static class Parser extends PlaybackResourcesParserBase<WidevineLicenseV2> {
        private final WidevineLicenseMetadataV2.Parser mWidevineLicenseMetadataParser;
        /**
         * A single shared INSTANCE turns the license value into a ByteBuffer.
         */
        private final SimpleParsers.BlobParser mWidevineLicenseParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, WidevineLicenseV2.class);
            // Nested parser for the metadata object, built with the same ObjectMapper so both
            // levels read JSON the same way.
            mWidevineLicenseMetadataParser = new WidevineLicenseMetadataV2.Parser(objectMapper);
            mWidevineLicenseParser = SimpleParsers.BlobParser.INSTANCE;
        }

        @Override
        @Nonnull
        protected WidevineLicenseV2 parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "WidevineLicenseResource");
            Builder obj = new Builder();
            final Iterator<String> it = rootNode.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode currentNode = rootNode.get(fieldName);
                try {
                    // Only metadata and license are recognised; other field names fall through the
                    // switch and are ignored.
                    switch (fieldName) {
                        case "metadata":
                            // A JSON null sets the field to null rather than calling the
                            // sub-parser, leaving the required check after the loop to handle it.
                            obj.mMetadata = currentNode.isNull() ? null : mWidevineLicenseMetadataParser.parse(currentNode);
                            break;
                        case "license":
                            obj.mLicense = currentNode.isNull() ? null : mWidevineLicenseParser.parse(currentNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // The failing field keeps its previous value, and parsing continues with the
                    // next field name.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing WidevineLicenseResource so we may drop this from the response (if field was required). Will try to continue parsing.");
                    continue;
                }
            }
            // Runs after every field has been visited, so metadata and license may appear in
            // either order.
            JsonParsingUtils.checkNotNull(obj.mMetadata, this, "metadata");
            JsonParsingUtils.checkNotNull(obj.mLicense, this, "license");
            return obj.build();
        }

        @Override
        @Nonnull
        protected WidevineLicenseV2 parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            Builder obj = new Builder();
            // The parser must already be on the object's opening token; the loop starts from the
            // first token inside it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves onto the value, so the null test and the sub-parser both start at its
                    // first token.
                    jp.nextToken();
                    final JsonToken tokenAfterField = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "metadata":
                                // The nested parser receives jp on the metadata object's opening
                                // token; the loop's next nextToken expects it to stop on that
                                // object's closing token.
                                obj.mMetadata = tokenAfterField == JsonToken.VALUE_NULL ? null : mWidevineLicenseMetadataParser.parse(jp);
                                break;
                            case "license":
                                // A repeated key overwrites the earlier value:
                                // {"license":...,"license":null} ends with a null license, which
                                // the check below then catches.
                                obj.mLicense = tokenAfterField == JsonToken.VALUE_NULL ? null : mWidevineLicenseParser.parse(jp);
                                break;
                            default:
                                // skipChildren jumps past a nested object or array and does
                                // nothing on a scalar, keeping the loop aligned on field names.
                                jp.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing WidevineLicenseResource so we may drop this from the response (if field was required). Will try to continue parsing.");
                        continue;
                    }
                }
            }
            // Same required-field checks as the tree path, so both inputs must carry metadata and
            // license.
            JsonParsingUtils.checkNotNull(obj.mMetadata, this, "metadata");
            JsonParsingUtils.checkNotNull(obj.mLicense, this, "license");
            return obj.build();
        }
    }
}
