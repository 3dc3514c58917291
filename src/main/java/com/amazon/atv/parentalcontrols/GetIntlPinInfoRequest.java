package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Request object for the GetIntlPinInfo API.
 */
public class GetIntlPinInfoRequest extends InternationalCustomerRequest {

    private GetIntlPinInfoRequest(@Nonnull final GetIntlPinInfoRequest.Builder builder) {
        super(builder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetIntlPinInfoRequest)) {
            return false;
        }
        final GetIntlPinInfoRequest otherTyped = (GetIntlPinInfoRequest) other;
        // Equality rests entirely on inherited fields. Because of the instanceof check, an object
        // of another InternationalCustomerRequest type with the same fields is not equal.
        return super.equals(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Wrapping the single value gives 31 + super.hashCode(). Example: an inherited hash of 5
        // yields 36. This stays consistent with equals.
        return Objects.hashCode(super.hashCode());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // No fields are added, so every instance prints the same text whatever its inherited
        // values.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Builder for GetIntlPinInfoRequest.
     */
    public static class Builder extends InternationalCustomerRequest.Builder {

        /**
         * @return a newly constructed GetIntlPinInfoRequest object
         */
        @Nonnull
        public GetIntlPinInfoRequest build() {
            return new GetIntlPinInfoRequest(this);
        }
    }

    /**
     * Parser for GetIntlPinInfoRequest.
     */
    public static class Parser extends JacksonJsonParserBase<GetIntlPinInfoRequest> {

        /**
         * Constructs a new instance of the Parser for {@link GetIntlPinInfoRequest} objects.
         *
         * @param codec
         */
        public Parser(@Nonnull final ObjectMapper codec) {
            super(codec);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public GetIntlPinInfoRequest parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetIntlPinInfoRequest:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * @param parser
         * @return a concrete instance of the parsed object
         * @throws JsonContractException
         * @throws JsonParseException
         */
        @Nonnull
        @Override
        public GetIntlPinInfoRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetIntlPinInfoRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * @param root
         * @return a concrete instance of the parsed object
         * @throws JsonContractException
         */
        @Nonnull
        private GetIntlPinInfoRequest parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Only the root's type is checked; its fields are not read, so every object yields an
            // equal request.
            JsonParsingUtils.throwIfNotObject(root, "GetIntlPinInfoRequest");
            final GetIntlPinInfoRequest.Builder builder = new GetIntlPinInfoRequest.Builder();
            return builder.build();
        }

        /**
         * @param parser
         * @return a concrete instance of the parsed object
         * @throws JsonContractException
         * @throws JsonParseException
         */
        @Nonnull
        private GetIntlPinInfoRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // No fields are read here. The object's contents are skipped, leaving the parser on its
            // closing token.
            parser.skipChildren();
            final GetIntlPinInfoRequest.Builder builder = new GetIntlPinInfoRequest.Builder();
            return builder.build();
        }
    }
}
