/*
 * Holds an immutable customer record with an optional identity-context string and an optional
 * nested SyeCustomerLocation, and reads it from JSON either as a Jackson tree or from a streaming
 * JsonParser. Both public parse methods wrap their work in a ServiceTypesProxy trace and hand off
 * to the matching parseInternal. That method fills a Builder field by field and then calls build.
 * Nested location values go to a SyeCustomerLocation.Parser built from the same ObjectMapper. A
 * field that breaks its contract is reported and left unset rather than failing the whole object.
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

public class SyeCustomer {
    /**
     * Absent both when the JSON omits the key and when it holds an explicit null; the two cases
     * cannot be told apart after parsing.
     */
    @Nonnull
    public final Optional<String> customerIdentityContext;
    @Nonnull
    public final Optional<SyeCustomerLocation> location;

    private SyeCustomer(Builder builder) {
        this.customerIdentityContext =
                Optional.fromNullable(builder.customerIdentityContext);
        this.location =
                Optional.fromNullable(builder.location);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof SyeCustomer)) {
            return false;
        }

        final SyeCustomer rhs = (SyeCustomer) other;
        // Optional equality compares the wrapped values, so two parses of the same JSON are equal;
        // the location comparison defers to SyeCustomerLocation.equals.
        return Objects.equal(this.customerIdentityContext, rhs.customerIdentityContext)  &&
    Objects.equal(this.location, rhs.location);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects get equal hash codes.
        return Objects.hashCode(customerIdentityContext, location);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("customerIdentityContext", customerIdentityContext)
            	.add("location", location)
            	.toString();
    }

    /**
     * Mutable and unsynchronized; build snapshots the current field values, so the builder can be
     * changed and built again without touching earlier results.
     */
    public static class Builder {
        public String customerIdentityContext;
        public SyeCustomerLocation location;
        

        public Builder() { }

        public SyeCustomer build() {
            return new SyeCustomer(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SyeCustomer> {
        private final SyeCustomerLocation.Parser mSyeCustomerLocationParser;
        private final SimpleParsers.StringParser midentityContextParser;

        /**
         * The location parser is created once here and reused for every nested location value this
         * parser reads.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mSyeCustomerLocationParser =
                new SyeCustomerLocation.Parser(objectMapper);
            midentityContextParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public SyeCustomer parse(@Nonnull final JsonNode rootObject)
            throws IOException, JsonContractException {
            ServiceTypesProxy strategy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws, so each beginTrace is
            // paired with an endTrace.
            final Object traceId = strategy.beginTrace("SyeCustomer:ParseTree");
            try {
                return parseInternal(rootObject);
            } finally {
                strategy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public SyeCustomer parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy strategy = ServiceTypesProxy.getInstance();
            final Object traceId = strategy.beginTrace("SyeCustomer:Parse");
            try {
                return parseInternal(jp);
            } finally {
                strategy.endTrace(traceId);
            }
        }

        @Nonnull
        private SyeCustomer parseInternal(@Nonnull final JsonNode rootObject)
            throws IOException, JsonContractException {
            // Rejects a non-object root before any field is read.
            JsonParsingUtils.throwIfNotObject(rootObject, "SyeCustomer");
            final SyeCustomer.Builder builder = new SyeCustomer.Builder();
            
            final Iterator<String> fieldsIterator = rootObject.fieldNames();
            while (fieldsIterator.hasNext()) {
                final String fieldName = fieldsIterator.next();
                final JsonNode value = rootObject.get(fieldName);
                
                try {
                    // No default branch: unknown field names in a tree are simply ignored, since
                    // nothing has to be consumed to move past them.
                    switch (fieldName) {
                         case "customerIdentityContext":
                            // Example: {"customerIdentityContext": null} leaves the builder field
                            // null, so the built object holds Optional.absent.
                            builder.customerIdentityContext = 
                                    value.isNull() ? null :
                                    midentityContextParser.parse(value);
                            break;
                    case "location":
                            builder.location = 
                                    value.isNull() ? null :
                                    mSyeCustomerLocationParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Report the bad field and keep parsing the remaining ones.
                    final String errorMessage = fieldName + " failed to parse when parsing SyeCustomer"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.";
                    // Only JsonContractException is caught; the failing field keeps whatever the
                    // builder held (null here), and an IOException still propagates out of the
                    // method.
                    ServiceTypesProxy.getInstance().exception(e, errorMessage);
                }
            }
            return builder.build();
        }

        @Nonnull
        private SyeCustomer parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final SyeCustomer.Builder builder = new SyeCustomer.Builder();
            
            // The caller must already have placed the parser on START_OBJECT; the loop below then
            // reads fields until isInsideObject rejects the next token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while(JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The name is read before nextToken moves the cursor onto the value.
                final String fieldName = jp.getCurrentName();
                jp.nextToken(); // move onto the value

                final JsonToken token = jp.getCurrentToken();
                try {
                    // If a field name appears twice in the stream, the later value overwrites the
                    // earlier one in the builder.
                    switch (fieldName) {
            case "customerIdentityContext":
                        // A null token is handled here, so the nested parsers never see
                        // VALUE_NULL.
                        builder.customerIdentityContext = 
                                token == JsonToken.VALUE_NULL ? null :
                                midentityContextParser.parse(jp);
                        break;
                case "location":
                        builder.location = 
                                token == JsonToken.VALUE_NULL ? null :
                                mSyeCustomerLocationParser.parse(jp);
                        break;
                    default:
                        // Unknown fields are skipped whole: skipChildren jumps past a nested
                        // object or array and does nothing for a scalar, so the next nextToken
                        // reaches the following field.
                        jp.skipChildren();
                        break;
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of a failed value if the cursor still sits on its opening
                    // token, so the loop does not read that value's inner keys as fields of this
                    // object.
                    jp.skipChildren();
                    final String errorMessage = fieldName + " failed to parse when parsing SyeCustomer"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMessage);
                }
            }
            return builder.build();
        }
    }
}
