/*
 * Turns a JSON object into an immutable response that extends BaseResponse and holds a required
 * ItemsBase under the name items. The nested Parser reads either a Jackson tree node or a
 * streaming JsonParser. Both paths put items into this class's Builder and debugAttributes into
 * the field the Builder inherits from BaseResponse.Builder, and the superclass constructor
 * receives that field. Per-field contract errors are reported and parsing continues. Once all
 * fields are read, items is checked before Builder.build runs.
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GetWidgetItemsResponse extends BaseResponse {
    /**
     * Never null, because the constructor rejects a builder whose items is null.
     */
    public final ItemsBase items;

    private GetWidgetItemsResponse(@Nonnull Builder builder) {
        // Lets BaseResponse read its own fields, including debugAttributes, from the same builder
        // before items is checked.
        super(builder);
        // Throws NullPointerException with this message when items is null, which also covers
        // Builder objects filled by hand.
        items = Preconditions.checkNotNull(builder.items, "Unexpected null field: items");
    }

    /**
     * Returns true if two {@code GetWidgetItemsResponse} instances are equal.
     *
     * @param that the other object to compare to.
     * @return true if two {@code GetWidgetItemsResponse} instances are equal, otherwise false.
     */
    @Override
    public boolean equals(@Nullable  Object that) {
        if (that == this) {
            return true;
        } else if (!(that instanceof GetWidgetItemsResponse)) {
            return false;
        }

        final GetWidgetItemsResponse obj = (GetWidgetItemsResponse) that;
        // Equality needs both the BaseResponse state, compared by super.equals, and an equal items
        // value.
        return super.equals(obj)
                && Objects.equal(items, obj.items);
    }

    /**
     * @return the hash code of this object.
     */
    @Override
    public int hashCode() {
        // Folds the superclass hash together with items, matching the fields that equals compares.
        return Objects.hashCode(
                super.hashCode(),
                items);
    }

    /**
     * @return the MoreObjects.ToStringHelper string of this object.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("items", items)
                .toString();
    }


    /**
     * The two sub-parsers are created once per Parser and shared by every parse call on that
     * instance.
     */
    public static class Parser extends JacksonJsonParserBase<GetWidgetItemsResponse> {
        /**
         * Decodes an object keyed by DebugType names, where each value is an array of
         * DebugAttribute objects.
         */
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;
        private final ItemsBase.Parser mItemsBaseParser;

        /**
         * Creates an instance of {@code Parser}.
         *
         * @param objectMapper a javax.annotation.Nonnull {@code ObjectMapper} instance.
         */
        public Parser(@Nonnull  ObjectMapper objectMapper) {
            super(objectMapper);
            mDebugAttributesParser =
                    MapParser.newParser(EnumParser.newParser(DebugType.class), ListParser.newParser(new DebugAttribute.Parser(objectMapper)));
            // ItemsBase.Parser uses the same ObjectMapper that was passed to this Parser.
            mItemsBaseParser =
                    new ItemsBase.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public GetWidgetItemsResponse parse(@Nonnull  JsonNode $GetWidgetItemsResponseNode) throws IOException,
                JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when parsing throws IOException or
            // JsonContractException.
            Object token = serviceTypesProxy.beginTrace("GetWidgetItemsResponse:ParseTree");
            try {
                return parseInternal($GetWidgetItemsResponseNode);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public GetWidgetItemsResponse parse(@Nonnull  JsonParser $GetWidgetItemsResponseParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The streaming path is traced under its own label, separate from the tree path.
            Object token = serviceTypesProxy.beginTrace("GetWidgetItemsResponse:Parse");
            try {
                return parseInternal($GetWidgetItemsResponseParser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parses a GetWidgetItemsResponse from the given JsonNode.
         *
         * @param $GetWidgetItemsResponseNode a javax.annotation.Nonnull JsonNode
         * @return a javax.annotation.Nonnull GetWidgetItemsResponse
         */
        @Nonnull
        private GetWidgetItemsResponse parseInternal(@Nonnull JsonNode $GetWidgetItemsResponseNode) throws IOException,
                JsonContractException {
            // Fails fast when the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject($GetWidgetItemsResponseNode, "GetWidgetItemsResponse");

            final Builder builder = new Builder();

            // Visits each field name of the object; names other than items and debugAttributes
            // reach no case and are dropped, since this switch has no default.
            final Iterator<String> $fieldNames = $GetWidgetItemsResponseNode.fieldNames();
            while ($fieldNames.hasNext()) {
                final String $currentFieldName = $fieldNames.next();
                final JsonNode $currentField = $GetWidgetItemsResponseNode.get($currentFieldName);

                try {
                    switch ($currentFieldName) {
                            case "items":
                            // An explicit JSON null leaves builder.items null, which the check
                            // after the loop then rejects.
                            builder.items =
                            $currentField.isNull() ?
                            null
                            : mItemsBaseParser.parse($currentField)
                            ;
                            break;

                            case "debugAttributes":
                            // The result goes into the debugAttributes field inherited from
                            // BaseResponse.Builder, because this Builder declares only items.
                            builder.debugAttributes =
                            $currentField.isNull() ?
                            null
                            : mDebugAttributesParser.parse($currentField)
                            ;
                            break;
                    }
                } catch(JsonContractException e) {
                    // The error is reported and swallowed, so the affected builder field keeps its
                    // earlier value (null if never set) and the next field is still read.
                    ServiceTypesProxy.getInstance().exception(e, $currentFieldName  + " failed to parse when parsing GetWidgetItemsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }


            // Runs only after every field has been seen, because items may appear after
            // debugAttributes.
            JsonParsingUtils.checkNotNull(builder.items, this, "items");


            return builder.build();
        }

        /**
         * Parses a GetWidgetItemsResponse from the given JsonParser.
         *
         * @param $GetWidgetItemsResponseParser a javax.annotation.Nonnull JsonParser
         * @return a javax.annotation.Nonnull GetWidgetItemsResponse
         */
        @Nonnull
        private GetWidgetItemsResponse parseInternal(@Nonnull JsonParser $GetWidgetItemsResponseParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the parser must already sit on START_OBJECT, because this method
            // checks the current token before it calls nextToken.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, $GetWidgetItemsResponseParser.getCurrentToken(),
                                     $GetWidgetItemsResponseParser);

            // Reads one token per pass until isInsideObject reports the token as outside the
            // object; tokens at this level that are not field names are ignored.
            while (JsonValidator.isInsideObject($GetWidgetItemsResponseParser.nextToken())) {
                if ($GetWidgetItemsResponseParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String $currentFieldName = $GetWidgetItemsResponseParser.getCurrentName();
                    // Moves from the field name onto its value token, which the null test and the
                    // sub-parsers both expect.
                    $GetWidgetItemsResponseParser.nextToken();
                    final JsonToken $currentToken = $GetWidgetItemsResponseParser.getCurrentToken();

                    try {
                        switch ($currentFieldName) {
                                case "items":
                                // VALUE_NULL gives a null builder field; otherwise
                                // ItemsBase.Parser consumes the whole value from the stream.
                                builder.items =
                                $currentToken == JsonToken.VALUE_NULL ?
                                null
                                : mItemsBaseParser.parse($GetWidgetItemsResponseParser)
                                ;
                                break;

                                case "debugAttributes":
                                builder.debugAttributes =
                                $currentToken == JsonToken.VALUE_NULL ?
                                null
                                : mDebugAttributesParser.parse($GetWidgetItemsResponseParser)
                                ;
                                break;

                            default:
                            // Skips an unknown field's nested object or array, leaving the parser
                            // on its closing token so the loop resumes at the next field; for a
                            // scalar value this is a no-op. For example, "x": {"a":1} moves from
                            // START_OBJECT to its END_OBJECT.
                            $GetWidgetItemsResponseParser.skipChildren();
                            break;
                        }
                    } catch(JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, $currentFieldName  + " failed to parse when parsing GetWidgetItemsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Requires items before build, so a stream without it, or with items given as null,
            // does not become a response.
            JsonParsingUtils.checkNotNull(builder.items, this, "items");

            return builder.build();
        }
    }

    /**
     * Mutable builder with public fields; debugAttributes and the other BaseResponse fields come
     * from BaseResponse.Builder.
     */
    public static class Builder extends BaseResponse.Builder{
        public ItemsBase items;
        /**
         * @return a javax.annotation.Nonnull GetWidgetItemsResponse built from this builder.
         * @throws NullPointerException if any required field (for example, items) in the builder is null.
         */
        @Nonnull
        public GetWidgetItemsResponse build() {
            // The private constructor runs both the superclass setup and the items null check.
            return new GetWidgetItemsResponse(this);
        }
    }
}
