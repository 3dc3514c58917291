/*
 * Reads a JSON object into an immutable OrderDetails holding an optional order id and a boolean
 * active flag. Parser has tree-node and streaming entry points, each wrapping a private
 * parseInternal in a ServiceTypesProxy trace. Both fill a Builder key by key and then build it. No
 * key is required, so an empty object yields OrderDetails with absent orderId and active false. A
 * JsonContractException for one value is reported and that value is skipped, and unknown keys are
 * ignored.
 */
package com.amazon.atv.purchase;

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

public class OrderDetails {

    /**
     * active is a primitive, so a Builder that never sees the active key builds with false.
     */
    public static class Builder {
        public String orderId;
        public boolean active;

        @Nonnull
        public OrderDetails build() {
            return new OrderDetails(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<OrderDetails> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Parses a {@link JsonNode} into an {@link OrderDetails}.
         */
        @Override
        @Nonnull
        public OrderDetails parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace on both normal return and exception.
            final Object trace = serviceTypesProxy.beginTrace("OrderDetails:ParseTree");

            try {
                return parseInternal(objectNode);
            }
            finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Parses the object at the current position of a {@link JsonParser} into an {@link OrderDetails}.
         */
        @Override
        @Nonnull
        public OrderDetails parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("OrderDetails:Parse");

            try {
                return parseInternal(parser);
            }
            finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private OrderDetails parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            // Rejects a non-object root before iterating its keys.
            JsonParsingUtils.throwIfNotObject(rootNode, "OrderDetails");
            OrderDetails.Builder orderDetailsBuilder = new OrderDetails.Builder();
            String name;
            JsonNode field;

            for (Iterator<String> i = rootNode.fieldNames(); i.hasNext();) {
                name = i.next();
                field = rootNode.get(name);

                try {
                    switch (name) {
                    case "orderId":
                        orderDetailsBuilder.orderId = field.isNull() ? null : morderIDParser.parse(field);
                        continue;
                    case "active":
                        // A primitive cannot hold null, so an explicit null becomes a
                        // JsonContractException, caught just below. For
                        // {"orderId":"A","active":null} the result has orderId "A", active false,
                        // and one reported exception.
                        if (field.isNull()) {
                            throw new JsonContractException("primitive field active can't be null");
                        }
                        orderDetailsBuilder.active = SimpleParsers.parsePrimitiveBoolean(field);
                        continue;
                    default:
                    }
                }
                catch(JsonContractException jce) {
                    // Reporting and continuing leaves the failed field at its prior value. That is
                    // null for orderId, and false for active unless an earlier duplicate key set
                    // it.
                    ServiceTypesProxy.getInstance().exception(jce, name + " failed to parse when parsing OrderDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Unlike the other parsers here, nothing is checked before build, since the
            // constructor requires no field.
            return orderDetailsBuilder.build();
        }

        @Nonnull
        private OrderDetails parseInternal(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final OrderDetails.Builder orderDetailsBuilder = new OrderDetails.Builder();
            String name;
            JsonToken token;

            // The streaming parser must already be on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                name = parser.getCurrentName();
                // Advances from the field name to its value token, which the null test and the
                // value parsers read.
                parser.nextToken();
                token = parser.getCurrentToken();

                try {
                    switch (name) {
                    case "orderId":
                        orderDetailsBuilder.orderId = token == JsonToken.VALUE_NULL ? null : morderIDParser.parse(parser);
                        continue;
                    case "active":
                        if (token == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field active can't be null");
                        }
                        // As in the tree variant, a null active throws into the catch below.
                        // Repeated keys are each applied, so the last parsable value wins.
                        orderDetailsBuilder.active = SimpleParsers.parsePrimitiveBoolean(parser);
                        continue;
                    default:
                        // Skips a nested object or array of an unknown key so its inner tokens are
                        // not read as fields of this object.
                        parser.skipChildren();
                    }
                }
                catch(JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, name + " failed to parse when parsing OrderDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return orderDetailsBuilder.build();
        }

        private final SimpleParsers.StringParser morderIDParser = SimpleParsers.StringParser.INSTANCE;
    }

    private OrderDetails(@Nonnull final OrderDetails.Builder builder) {
        orderId = Optional.fromNullable(builder.orderId);
        // active is copied as is. Only orderId is wrapped, with null becoming Optional.absent().
        active = builder.active;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof OrderDetails)) {
            return false;
        }
        final OrderDetails orderDetails = (OrderDetails)o;
        // The boolean is autoboxed for Objects.equal and Objects.hashCode. Both use the same two
        // fields, so equal objects hash alike.
        return Objects.equal(orderId, orderDetails.orderId) &&
            Objects.equal(active, orderDetails.active);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(orderId, active);
    }

    @Override
    public String toString() {
       return MoreObjects.toStringHelper(this)
        .add("orderId", orderId)
        .add("active", active)
        .toString();
    }

    @Nonnull
    public final Optional<String> orderId;

    public final boolean active;
}
