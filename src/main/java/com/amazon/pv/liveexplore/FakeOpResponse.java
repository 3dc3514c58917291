/*
 * Holds an immutable value with one optional UpdateDataBlob entry and builds it from JSON, either
 * from a Jackson tree node or from a streaming JsonParser. Both Parser paths fill a mutable
 * Builder field by field, hand the nested object to UpdateDataBlob.Parser, and finish with
 * build(), which wraps the possibly null entry in Optional. A field whose nested parse fails with
 * JsonContractException is reported through ServiceTypesProxy and left unset, and parsing goes on
 * with the remaining fields.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
 * Equality, hashing and toString all cover the single fake field, so two instances whose blobs are
 * both absent, or both equal, compare equal.
 */
public class FakeOpResponse {
    @Nonnull
    public final Optional<UpdateDataBlob> fake;

    /**
     * A null builder value becomes Optional.absent(), so input with no "fake" key and input with
     * "fake": null build equal results.
     */
    private FakeOpResponse(@Nonnull final Builder builder) {
        this.fake = Optional.fromNullable(builder.fake);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FakeOpResponse)) {
            return false;
        }
        final FakeOpResponse that = (FakeOpResponse)other;
        return Objects.equal(fake, that.fake);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.fake);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fake", fake)
                .toString();
    }

    public static class Builder {
        /**
         * Public and mutable; build() reads it at call time, so changing the builder afterwards
         * does not touch objects already built.
         */
        public UpdateDataBlob fake;

        @Nonnull
        public FakeOpResponse build() {
            return new FakeOpResponse(this);
        }
    }

    /**
     * One UpdateDataBlob.Parser is built from the same ObjectMapper and reused for every call.
     */
    public static class Parser extends JacksonJsonParserBase<FakeOpResponse> {
        @Nonnull
        private final UpdateDataBlob.Parser mUpdateDataBlobParser;

        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            super(jsonObjectMapper);
            this.mUpdateDataBlobParser = new UpdateDataBlob.Parser(jsonObjectMapper);
        }

        @Nonnull
        @Override
        public FakeOpResponse parse(@Nonnull final JsonNode fakeOpResponseNode) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block, so it ends whether parseInternal returns
            // or throws.
            final Object traceMarker = typesProxy.beginTrace("FakeOpResponse:ParseTree");
            try {
                return parseInternal(fakeOpResponseNode);
            } finally {
                typesProxy.endTrace(traceMarker);
            }
        }

        @Nonnull
        @Override
        public FakeOpResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object traceMarker = typesProxy.beginTrace("FakeOpResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                typesProxy.endTrace(traceMarker);
            }
        }

        @Nonnull
        private FakeOpResponse parseInternal(@Nonnull final JsonNode fakeOpResponseNode) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(fakeOpResponseNode, "FakeOpResponse");

            final Builder fakeOpResponse = new Builder();

            final Iterator<String> fieldNames = fakeOpResponseNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Keys other than "fake" match no case and are ignored; a JSON null stores null
                // instead of calling the nested parser.
                final JsonNode fieldValue = fakeOpResponseNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "fake":
                            fakeOpResponse.fake = fieldValue.isNull() ? null : this.mUpdateDataBlobParser.parse(fieldValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FakeOpResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return fakeOpResponse.build();
        }

        @Nonnull
        private FakeOpResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder fakeOpResponse = new Builder();

            // Callers must already have the parser on the object's opening brace; the loop then
            // reads one token at a time until JsonValidator.isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while(true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                switch(token) {
                   case FIELD_NAME: {
                        final String fieldName = parser.getCurrentName();
                        // Advances from the field name to its value so the null test and the
                        // nested parser see the value's first token. The nested parser must leave
                        // the cursor on the value's last token, since the next nextToken call has
                        // to land on the following field name.
                        parser.nextToken();
                        final JsonToken currentValueToken = parser.getCurrentToken();

                        try {
                            switch(fieldName) {
                                case "fake":
                                    // If "fake" appears twice, the later value overwrites the
                                    // earlier one.
                                    fakeOpResponse.fake = currentValueToken == JsonToken.VALUE_NULL ? null : this.mUpdateDataBlobParser.parse(parser);
                                    break;
                                    default: {
                                        // unknown fields are skipped over
                                        parser.skipChildren();
                                    }
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // If the parser still sits on the failed value's opening brace or
                            // bracket, skipChildren jumps to its matching close so the loop
                            // resumes at the next field; on any other token it does nothing.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FakeOpResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }

                    }
                    break;
                    // Tokens other than FIELD_NAME are passed over and the loop reads on.
                    default: {}
                }
            }

            return fakeOpResponse.build();
        }
    }

}
