/*
 * Wraps an optional binary application certificate and parses it from JSON, from either a Jackson
 * tree node or a streaming JsonParser, through a Builder. The single field is read into a
 * ByteBuffer with SimpleParsers.BlobParser, and the constructor wraps it in Guava Optional. As a
 * result, a missing key, an explicit null or a failed parse all end as an absent value rather than
 * an error. A contract failure on a field is logged through ServiceTypesProxy and parsing
 * continues; each public parse runs inside a ServiceTypesProxy trace.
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

public class FairPlayApplicationCertificate {
    /**
     * Absent when no certificate value was parsed; Optional.get on an absent value throws, so test
     * isPresent first.
     */
    public final Optional<ByteBuffer> encodedApplicationCertificate;

    private FairPlayApplicationCertificate(@Nonnull final Builder builder) {
        // fromNullable maps a null builder value to Optional.absent, so build never fails.
        this.encodedApplicationCertificate = Optional.fromNullable(builder.encodedApplicationCertificate);

    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof FairPlayApplicationCertificate)) {
            return false;
        }

        final FairPlayApplicationCertificate other = (FairPlayApplicationCertificate)obj;
        // Compares the two Optionals; two present ByteBuffers are equal when their remaining bytes
        // match, whatever their positions.
        return Objects.equal(this.encodedApplicationCertificate, other.encodedApplicationCertificate);

    }

    public int hashCode() {
        return Objects.hashCode(encodedApplicationCertificate);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("encodedApplicationCertificate", encodedApplicationCertificate)
                .toString();
    }

    public static class Builder {
        /**
         * Left null when it is not set; the constructor turns null into an absent Optional.
         */
        public ByteBuffer encodedApplicationCertificate;

        public Builder() {
        }

        @Nonnull
        public FairPlayApplicationCertificate build() {
            return new FairPlayApplicationCertificate(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<FairPlayApplicationCertificate> {
        /**
         * Shared BlobParser instance that turns a JSON value into a ByteBuffer.
         */
        private final SimpleParsers.BlobParser blobParser = SimpleParsers.BlobParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        public FairPlayApplicationCertificate parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace ends in finally, so it closes on success and on exception alike.
            Object trace = serviceTypesProxy.beginTrace("FairPlayApplicationCertificate:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        public FairPlayApplicationCertificate parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("FairPlayApplicationCertificate:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private FairPlayApplicationCertificate parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Non-object input is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "FairPlayApplicationCertificate");
            Builder builder = new Builder();
            Iterator fieldNamesIterator = jsonNode.fieldNames();

            while (fieldNamesIterator.hasNext()) {
                String fieldName = (String)fieldNamesIterator.next();
                JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    byte fieldIndex = -1;
                    // A hash match selects the candidate key and equals confirms it; any other key
                    // keeps fieldIndex at -1 and is ignored.
                    switch (fieldName.hashCode()) {
                        case -999144235:
                            if (fieldName.equals("encodedApplicationCertificate")) {
                                fieldIndex = 0;
                            }
                    }

                    switch (fieldIndex) {
                        case 0:
                            // An explicit null stores null, which becomes absent after build.
                            builder.encodedApplicationCertificate = fieldNode.isNull()?null:this.blobParser.parse(fieldNode);
                    }
                } catch (JsonContractException e) {
                    // A failed blob parse is logged and the field stays null, and the loop goes on
                    // to the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FairPlayApplicationCertificate so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private FairPlayApplicationCertificate parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The parser must already be on START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Advances to the value, so the null check and blobParser both see the value
                    // token.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();

                    try {
                        byte fieldIndex = -1;
                        switch (fieldName.hashCode()) {
                            case -999144235:
                                if (fieldName.equals("encodedApplicationCertificate")) {
                                    fieldIndex = 0;
                                }
                        }

                        switch (fieldIndex) {
                            case 0:
                                builder.encodedApplicationCertificate = fieldToken == JsonToken.VALUE_NULL?null:this.blobParser.parse(parser);
                                break;
                            default:
                                // Unknown fields are skipped whole, nested content included, which
                                // keeps the loop on this object's own field names.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FairPlayApplicationCertificate so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // No field is required, so build runs with whatever the loop found.
            return builder.build();
        }
    }
}
