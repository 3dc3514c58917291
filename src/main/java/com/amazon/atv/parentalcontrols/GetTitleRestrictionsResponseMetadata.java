/*
 * Holds the restriction metadata for a requested title, whose one required member is the customer
 * PIN information, and builds it from JSON. Both parse entry points wrap their work in a trace and
 * hand off to a parseInternal overload, one reading a JSON tree and one reading a streaming
 * parser. Each overload fills a mutable Builder field by field, skips unknown fields, and logs and
 * moves past a field whose nested parse throws JsonContractException. After the loop, customerPin
 * is checked. build() then passes the Builder to the private constructor, which throws
 * NullPointerException if customerPin is still null.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Top level object with restriction metadata for the requested title.
 */
public class GetTitleRestrictionsResponseMetadata
{
    /**
     * Represents information about the customer PIN.
     */
    public final CustomerPinInfo customerPin;

    /**
     * Only reached through Builder.build(). Guava's checkNotNull throws NullPointerException with
     * the given message when the builder's customerPin is null, so no instance exists without PIN
     * information.
     */
    private GetTitleRestrictionsResponseMetadata(@Nonnull final Builder builder)
    {
        this.customerPin = Preconditions.checkNotNull(builder.customerPin, "Unexpected null field: customerPin");
    }

    /**
     * Equality rests on the single customerPin field, compared with Objects.equal, which also
     * treats two nulls as equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof GetTitleRestrictionsResponseMetadata))
        {
            return false;
        }

        final GetTitleRestrictionsResponseMetadata rhs = (GetTitleRestrictionsResponseMetadata)obj;

        return Objects.equal(this.customerPin, rhs.customerPin);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal objects get equal hash
        // codes.
        return Objects.hashCode(
                this.customerPin);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("customerPin", this.customerPin)
            .toString();
    }

    /**
     * Builder for {@link GetTitleRestrictionsResponseMetadata}.
     */
    public static class Builder
    {
        /**
         * Public and mutable so the parser can assign it directly. It stays null until a non-null
         * customerPin value is read.
         */
        public CustomerPinInfo customerPin;

        public Builder()
        {
            // no-op
        }

        /**
         * Each call constructs a new object from the Builder's current field, so the Builder can
         * be reused or changed after building.
         */
        public GetTitleRestrictionsResponseMetadata build()
        {
            return new GetTitleRestrictionsResponseMetadata(this);
        }
    }

    static public class Parser extends JacksonJsonParserBase<GetTitleRestrictionsResponseMetadata>
    {
        /**
         * Created once per Parser and reused for every customerPin value in both the tree and
         * streaming modes.
         */
        private final CustomerPinInfo.Parser mCustomerPinInfoParser;

        public Parser(final @Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.mCustomerPinInfoParser = new CustomerPinInfo.Parser(objectMapper);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public GetTitleRestrictionsResponseMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block so it closes even when parseInternal throws.
            // The ParseTree label keeps tree-mode timings apart from the streaming Parse label.
            final Object trace = proxy.beginTrace("GetTitleRestrictionsResponseMetadata:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public GetTitleRestrictionsResponseMetadata parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetTitleRestrictionsResponseMetadata:Parse");
            try
            {
                return parseInternal(p);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * Parse steps for tree-walking mode.
         */
        @Nonnull
        private GetTitleRestrictionsResponseMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // A node that is not a JSON object, such as an array or a string, is rejected before
            // any field is read.
            JsonParsingUtils.throwIfNotObject(node, "GetTitleRestrictionsResponseMetadata");

            final Builder builder = new Builder();

            final Iterator<String> fieldIterator = node.fieldNames();
            while (fieldIterator.hasNext())
            {
                final String fieldName = fieldIterator.next();
                final JsonNode subNode = node.get(fieldName);

                // Each step of the parse process is wrapped in a try-catch in case an individual tag parses unsuccessfully.
                // The failure is logged and parsing continues with the remaining fields.
                try
                {
                    switch (fieldName)
                    {
                    case "customerPin":
                        // An explicit JSON null stores null here, so the required-field check
                        // after the loop sees the same result as a missing field.
                        builder.customerPin = subNode.isNull() ? null
                                   : mCustomerPinInfoParser.parse(subNode);
                        break;
                    default:
                        // Unrecognized property, ignore
                        break;
                    }
                }
                catch (JsonContractException exception)
                {
                    // Swallowing the exception lets the remaining fields be read. customerPin
                    // keeps its earlier value, which is null here because each name occurs only
                    // once in the node.
                    ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing GetTitleRestrictionsResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after every field has been visited, so the position of customerPin within
            // the JSON object does not matter.
            JsonParsingUtils.checkNotNull(builder.customerPin, this, "customerPin");

            return builder.build();
        }

        /**
         * Parse steps for incremental (streaming) mode.
         */
        @Nonnull
        private GetTitleRestrictionsResponseMetadata parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException
        {

            final Builder builder = new Builder();

            // The caller must leave the parser on the object's START_OBJECT token. The loop then
            // advances one token at a time while still inside this object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);

            while (JsonValidator.isInsideObject(p.nextToken()))
            {
                // Only a field name starts a read; the matching value is consumed inside the
                // switch.
                if (p.getCurrentToken() != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = p.getCurrentName();
                // Steps from the name onto its value, so both the null test and the nested parser
                // start at the value token.
                p.nextToken();
                final JsonToken currentToken = p.getCurrentToken();

                // Each step of the parse process is wrapped in a try-catch in case an individual tag parses unsuccessfully.
                // The failure is logged and parsing continues with the remaining fields.
                try
                {
                    switch (fieldName)
                    {
                    case "customerPin":
                        // If customerPin appears twice in the stream, the later value overwrites
                        // the earlier one.
                        builder.customerPin = currentToken == JsonToken.VALUE_NULL ? null
                                   : mCustomerPinInfoParser.parse(p);
                        break;
                    default:
                        // For an unknown field whose value is an object or array, skips to its
                        // matching end so the inner field names are not read as this object's own.
                        // For a scalar value this does nothing.
                        p.skipChildren();
                        break;
                    }
                }
                catch (JsonContractException exception)
                {
                    ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing GetTitleRestrictionsResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The same required-field check as in tree mode, applied after the closing token of
            // this object has been reached.
            JsonParsingUtils.checkNotNull(builder.customerPin, this, "customerPin");

            return builder.build();
        }
    }
}
