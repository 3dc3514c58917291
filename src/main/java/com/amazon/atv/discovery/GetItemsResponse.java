/*
 * Turns a JSON object with a required "items" value and an optional "debugAttributes" map into an
 * immutable GetItemsResponse, reading either a JsonNode tree or a token stream. Each path writes
 * into a fresh Builder, reports and skips fields whose parsing throws JsonContractException,
 * verifies items is set, and then calls build(). The constructor repeats the items check with
 * Preconditions, and a missing debug map is stored as Optional.absent().
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetItemsResponse {

    /**
     * Type: Items
     */
    public final Items items;

    /**
     * Type: Map<DebugType, List<DebugAttribute>>
     */
    public final Optional<ImmutableMap<DebugType, ImmutableList<DebugAttribute>>> debugAttributes;

    /**
     * Passing a Builder with items unset throws NullPointerException before either field is
     * assigned.
     */
    private GetItemsResponse(Builder builder) {
        this.items = Preconditions.checkNotNull(builder.items, "Unexpected null field: items");
        // Absent only when the Builder held null; a map with zero entries is present.
        this.debugAttributes = Optional.fromNullable(builder.debugAttributes);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetItemsResponse)) {
            return false;
        }

        GetItemsResponse other = (GetItemsResponse) obj;
        // Equality needs both items and the debug Optional to match, so a response without debug
        // data never equals one with an empty debug map.
        return Objects.equal(
                this.items,
                other.items) &&
                Objects.equal(
                this.debugAttributes,
                other.debugAttributes);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.items,
                this.debugAttributes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("items", this.items)
                .add("debugAttributes", this.debugAttributes)
                .toString();
    }

    public static class Builder {
        public Items items;
        public ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes;

        public GetItemsResponse build() {
            return new GetItemsResponse(this);
        }
    }

    /**
     * The two field parsers are built once per Parser instance from the given ObjectMapper and
     * reused for every response it reads.
     */
    public static class Parser extends JacksonJsonParserBase<GetItemsResponse>
    {
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;
        private final Items.Parser mItemsParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mItemsParser = new Items.Parser(mapper);
            // The debug map parser reads each key as a DebugType constant and each value as a list
            // of DebugAttribute objects.
            this.mDebugAttributesParser = MapParser.newParser(EnumParser.newParser(DebugType.class), ListParser.newParser(new DebugAttribute.Parser(mapper)));
        }

        @Override
        @Nonnull
        public GetItemsResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Tree parses are traced under their own name, distinct from the streaming trace
            // below; endTrace in finally closes the trace on both return and exception.
            final Object traceToken = proxy.beginTrace("GetItemsResponse:ParseTree");
            try {
                 return parseInternal(node);
            }
            finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public GetItemsResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("GetItemsResponse:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Walks the node's field names; only "items" and "debugAttributes" are handled, and any
         * other name passes through the switch untouched.
         */
        @Nonnull
        private GetItemsResponse parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException
        {
            JsonParsingUtils.throwIfNotObject(node, "GetItemsResponse");

            Builder builder = new Builder();

            Iterator<String> fieldNames = node.fieldNames();
            while(fieldNames.hasNext())
            {
                String fieldName = fieldNames.next();
                JsonNode fieldValueNode = node.get(fieldName);

                try {
                    switch(fieldName) {
                    case "items":
                        // An explicit JSON null leaves items null, which the check after the loop
                        // then rejects; otherwise the Items parser reads the subtree.
                        builder.items =
                                fieldValueNode.isNull() ? null : this.mItemsParser.parse(fieldValueNode);
                        break;
                    case "debugAttributes":
                        builder.debugAttributes =
                                fieldValueNode.isNull() ? null : this.mDebugAttributesParser.parse(fieldValueNode);
                        break;
                    }
                }
                catch (JsonContractException exception) {
                    // The failure is only reported, not rethrown, so a bad debugAttributes still
                    // yields a response without debug data, while a bad items ends at the required
                    // check.
                    ServiceTypesProxy.getInstance().exception(
                            exception, fieldName + " failed to parse when parsing GetItemsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.items, this, "items");

            return builder.build();
        }

        /**
         * Requires the parser to sit on the object's START_OBJECT token and reads fields until
         * JsonValidator.isInsideObject rejects a token.
         */
        @Nonnull
        private GetItemsResponse parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Only FIELD_NAME tokens trigger work; every other token reaching the outer switch is
            // passed over.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                switch (token) {
                case FIELD_NAME:
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value, so both the VALUE_NULL test and the sub-parsers see
                    // the value's first token.
                    parser.nextToken();
                    final JsonToken fieldNameToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "items":
                            builder.items = 
                                fieldNameToken == JsonToken.VALUE_NULL ? null : this.mItemsParser.parse(parser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = 
                                fieldNameToken == JsonToken.VALUE_NULL ? null : this.mDebugAttributesParser.parse(parser);
                            break;
                        default:
                            // Skips an unrecognized field's value: a nested object or array is
                            // passed over to its closing token, and a scalar needs no skipping.
                            parser.skipChildren();
                        }
                    }
                    catch (JsonContractException exception) {
                        // Reported and skipped as in the tree path; a repeated field name can
                        // still supply a later value, since each successful parse overwrites the
                        // Builder field.
                        ServiceTypesProxy.getInstance().exception(
                                exception, fieldName + " failed to parse when parsing GetItemsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                    break;
                default:
                    break;
                }
            }

            // Final check that some occurrence of items parsed successfully and was not null.
            JsonParsingUtils.checkNotNull(builder.items, this, "items");

            return builder.build();
        }
    }
}
