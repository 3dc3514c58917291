/*
 * Carries an optional binary license response and builds it from JSON, accepting either a Jackson
 * tree node or a streaming JsonParser. Both paths fill a Builder with the ByteBuffer that
 * SimpleParsers.BlobParser produces, and the constructor wraps it in Guava Optional. Missing, null
 * or unparseable data therefore yields an absent value instead of a failure. A per-field
 * JsonContractException is logged through ServiceTypesProxy and parsing continues; each public
 * parse runs inside a named ServiceTypesProxy trace.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class FairPlayLicense {
    /**
     * Present only when a license blob was parsed; Optional.get on an absent value throws
     * IllegalStateException.
     */
    public final Optional<ByteBuffer> encodedLicenseResponse;

    private FairPlayLicense(@Nonnull final Builder builder) {
        // A null in the builder becomes Optional.absent, so construction has no failure case.
        this.encodedLicenseResponse = Optional.fromNullable(builder.encodedLicenseResponse);

    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof FairPlayLicense)) {
            return false;
        }

        final FairPlayLicense other = (FairPlayLicense)obj;
        // Equality depends on the Optional contents; ByteBuffer equality compares the remaining
        // bytes, not position or capacity.
        return Objects.equal(this.encodedLicenseResponse, other.encodedLicenseResponse);

    }

    public int hashCode() {
        return Objects.hashCode(encodedLicenseResponse);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("encodedLicenseResponse", encodedLicenseResponse)
                .toString();
    }

    public static class Builder {
        /**
         * Starts null and is set directly by the parsers.
         */
        public ByteBuffer encodedLicenseResponse;

        public Builder() {
        }

        @Nonnull
        public FairPlayLicense build() {
            return new FairPlayLicense(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<FairPlayLicense> {
        /**
         * Singleton BlobParser that decodes a JSON value into a ByteBuffer.
         */
        private final SimpleParsers.BlobParser blobParser = SimpleParsers.BlobParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        public FairPlayLicense parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("FairPlayLicense:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        public FairPlayLicense parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("FairPlayLicense:Parse");
            // The trace is closed in finally whether parseInternal returns or throws.
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private FairPlayLicense parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Fails fast on anything that is not a JSON object.
            JsonParsingUtils.throwIfNotObject(jsonNode, "FairPlayLicense");
            Builder builder = new Builder();
            Iterator fieldNamesIterator = jsonNode.fieldNames();

            while (fieldNamesIterator.hasNext()) {
                String fieldName = (String)fieldNamesIterator.next();
                JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    byte fieldIndex = -1;
                    // String.hashCode chooses the candidate, then equals guards against a
                    // colliding name; keys that do not match leave fieldIndex at -1 and are
                    // ignored.
                    switch (fieldName.hashCode()) {
                        case -1298210636:
                            if (fieldName.equals("encodedLicenseResponse")) {
                                fieldIndex = 0;
                            }
                    }

                    switch (fieldIndex) {
                        case 0:
                            // A JSON null stores null, which gives an absent license after build.
                            builder.encodedLicenseResponse = fieldNode.isNull()?null:this.blobParser.parse(fieldNode);
                    }
                } catch (JsonContractException e) {
                    // Logs the failed field and keeps looping; the license stays null.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FairPlayLicense so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private FairPlayLicense parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The parser must already be on START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Moves onto the value token that the null test and blobParser read.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();

                    try {
                        byte fieldIndex = -1;
                        switch (fieldName.hashCode()) {
                            case -1298210636:
                                if (fieldName.equals("encodedLicenseResponse")) {
                                    fieldIndex = 0;
                                }
                        }

                        switch (fieldIndex) {
                            case 0:
                                builder.encodedLicenseResponse = fieldToken == JsonToken.VALUE_NULL?null:this.blobParser.parse(parser);
                                break;
                            default:
                                // skipChildren jumps past an unknown field's nested object or
                                // array; for a scalar it does nothing.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FairPlayLicense so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // If the key appears more than once in the stream, the last parsed value wins.
            return builder.build();
        }
    }
}
