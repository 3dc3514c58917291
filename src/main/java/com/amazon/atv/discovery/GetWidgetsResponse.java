/*
 * Turns a JSON object into an immutable response that extends BaseResponse and carries a required
 * Widgets value. The nested Parser handles both a Jackson tree node and a streaming JsonParser,
 * and wraps each in a ServiceTypesProxy trace. It fills this class's Builder with widgets and
 * fills debugAttributes into the field inherited from BaseResponse.Builder. A field that fails its
 * contract is reported and skipped. Once all fields are read, widgets is checked before the
 * Builder builds the response.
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

public class GetWidgetsResponse extends BaseResponse  {
    /**
     * Never null, because the constructor rejects a builder whose widgets is null.
     */
    public final Widgets widgets;

    private GetWidgetsResponse(@Nonnull  Builder builder) {
        // BaseResponse reads its own fields, including debugAttributes, from this builder before
        // widgets is checked.
        super(builder);
        // Throws NullPointerException with this message if widgets is null, whether the builder
        // came from Parser or was filled by hand.
        widgets = Preconditions.checkNotNull(builder.widgets, "Unexpected null field: widgets");
    }

    /**
     * Returns true if two {@code GetWidgetsResponse} instances are equal.
     *
     * @param that the other object to compare to.
     * @return true if two {@code GetWidgetsResponse} instances are equal, otherwise false.
     */
    @Override
    public boolean equals(@Nullable  Object that) {
        if (that == this) {
            return true;
        } else if (!(that instanceof GetWidgetsResponse)) {
            return false;
        }

        final GetWidgetsResponse obj = (GetWidgetsResponse) that;
        // Two responses are equal only when super.equals holds and their widgets are equal.
        return super.equals(obj)
                && Objects.equal(widgets, obj.widgets);
    }

    /**
     * @return the hash code of this object.
     */
    @Override
    public int hashCode() {
        // Combines the superclass hash with widgets, so equal instances hash alike.
        return Objects.hashCode(
                super.hashCode(),
                widgets);
    }

    /**
     * @return the MoreObjects.ToStringHelper string of this object.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("widgets", widgets)
                .toString();
    }


    /**
     * The sub-parsers are created once in the constructor and reused for every response this
     * Parser reads.
     */
    public static class Parser extends JacksonJsonParserBase<GetWidgetsResponse> {
        // Enclosed strongly typed parsers
        private final Widgets.Parser mWidgetsParser;
        /**
         * Parses an object whose keys are DebugType names and whose values are arrays of
         * DebugAttribute.
         */
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;

        /**
         * Creates an instance of {@code Parser}.
         *
         * @param objectMapper a javax.annotation.Nonnull {@code ObjectMapper} instance.
         */
        public Parser(@Nonnull  ObjectMapper objectMapper) {
            super(objectMapper);
            // Widgets.Parser shares this Parser's ObjectMapper.
            mWidgetsParser =
                    new Widgets.Parser(objectMapper);
            mDebugAttributesParser =
                    MapParser.newParser(EnumParser.newParser(DebugType.class), ListParser.newParser(new DebugAttribute.Parser(objectMapper)));
        }

        @Nonnull
        @Override
        public GetWidgetsResponse parse(@Nonnull  JsonNode $GetWidgetsResponseNode) throws IOException,
                JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is begun before parsing and ended in finally, so it is closed on both
            // success and failure.
            Object token = serviceTypesProxy.beginTrace("GetWidgetsResponse:ParseTree");
            try {
                return parseInternal($GetWidgetsResponseNode);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public GetWidgetsResponse parse(@Nonnull  JsonParser $GetWidgetsResponseParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Uses a separate trace label for the streaming path.
            Object token = serviceTypesProxy.beginTrace("GetWidgetsResponse:Parse");
            try {
                return parseInternal($GetWidgetsResponseParser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parses a GetWidgetsResponse from the given JsonNode.
         *
         * @param $GetWidgetsResponseNode a javax.annotation.Nonnull JsonNode
         * @return a javax.annotation.Nonnull GetWidgetsResponse
         */
        @Nonnull
        private GetWidgetsResponse parseInternal(@Nonnull JsonNode $GetWidgetsResponseNode) throws IOException,
                JsonContractException {
            // A node that is not a JSON object is rejected before any field is examined.
            JsonParsingUtils.throwIfNotObject($GetWidgetsResponseNode, "GetWidgetsResponse");

            final Builder builder = new Builder();

            // Iterates the object's field names in turn; unrecognised names fall through the
            // switch without a default and are ignored.
            final Iterator<String> $fieldNames = $GetWidgetsResponseNode.fieldNames();
            while ($fieldNames.hasNext()) {
                final String $currentFieldName = $fieldNames.next();
                final JsonNode $currentField = $GetWidgetsResponseNode.get($currentFieldName);

                try {
                    switch ($currentFieldName) {
                            case "widgets":
                            // An explicit JSON null sets builder.widgets to null, and the
                            // post-loop check rejects it; for example, {"widgets": null} cannot
                            // produce a response.
                            builder.widgets =
                            $currentField.isNull() ?
                            null
                            : mWidgetsParser.parse($currentField)
                            ;
                            break;

                            case "debugAttributes":
                            // Stored in the debugAttributes field inherited from
                            // BaseResponse.Builder.
                            builder.debugAttributes =
                            $currentField.isNull() ?
                            null
                            : mDebugAttributesParser.parse($currentField)
                            ;
                            break;
                    }
                } catch(JsonContractException e) {
                    // Catches only JsonContractException; the field keeps its prior builder value
                    // (null if never set), and parsing moves on to the next name.
                    ServiceTypesProxy.getInstance().exception(e, $currentFieldName  + " failed to parse when parsing GetWidgetsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }


            // Checked after the loop, because widgets may come before or after debugAttributes.
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");


            return builder.build();
        }

        /**
         * Parses a GetWidgetsResponse from the given JsonParser.
         *
         * @param $GetWidgetsResponseParser a javax.annotation.Nonnull JsonParser
         * @return a javax.annotation.Nonnull GetWidgetsResponse
         */
        @Nonnull
        private GetWidgetsResponse parseInternal(@Nonnull JsonParser $GetWidgetsResponseParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller must position the parser on START_OBJECT, because this
            // method reads the current token before it calls nextToken.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, $GetWidgetsResponseParser.getCurrentToken(),
                                     $GetWidgetsResponseParser);

            // Advances one token per pass until isInsideObject reports the token as outside the
            // object; only FIELD_NAME tokens at this level are acted on.
            while (JsonValidator.isInsideObject($GetWidgetsResponseParser.nextToken())) {
                if ($GetWidgetsResponseParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String $currentFieldName = $GetWidgetsResponseParser.getCurrentName();
                    // Moves from the field name onto its value, so the null test and the
                    // sub-parsers start on the value token.
                    $GetWidgetsResponseParser.nextToken();
                    final JsonToken $currentToken = $GetWidgetsResponseParser.getCurrentToken();

                    try {
                        switch ($currentFieldName) {
                                case "widgets":
                                // VALUE_NULL yields null; any other value is consumed by
                                // Widgets.Parser straight from the stream.
                                builder.widgets =
                                $currentToken == JsonToken.VALUE_NULL ?
                                null
                                : mWidgetsParser.parse($GetWidgetsResponseParser)
                                ;
                                break;

                                case "debugAttributes":
                                builder.debugAttributes =
                                $currentToken == JsonToken.VALUE_NULL ?
                                null
                                : mDebugAttributesParser.parse($GetWidgetsResponseParser)
                                ;
                                break;

                            default:
                            // For an unknown field, skipChildren moves past a nested object or
                            // array to its closing token, so the loop's next nextToken reaches the
                            // following field; a scalar needs no skipping. For example, "meta":
                            // [1,[2]] moves from the outer START_ARRAY to the outer END_ARRAY.
                            $GetWidgetsResponseParser.skipChildren();
                            break;
                        }
                    } catch(JsonContractException e) {
                        // Reports the failing field and keeps looping, as the tree path does.
                        ServiceTypesProxy.getInstance().exception(e, $currentFieldName  + " failed to parse when parsing GetWidgetsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Requires widgets to be set before the response is built.
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");

            return builder.build();
        }
    }

    /**
     * Mutable builder with public fields; debugAttributes comes from BaseResponse.Builder.
     */
    public static class Builder extends BaseResponse.Builder{
        public Widgets widgets;

        /**
         * @return a javax.annotation.Nonnull GetWidgetsResponse built from this builder.
         * @throws NullPointerException if any required field (for example, widgets) in the builder is null.
         */
        @Nonnull
        public GetWidgetsResponse build() {
            // Runs the private constructor, which throws NullPointerException when widgets is
            // null.
            return new GetWidgetsResponse(this);
        }
    }
}
