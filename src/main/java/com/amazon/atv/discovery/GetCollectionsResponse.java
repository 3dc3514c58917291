/*
 * Reads a JSON object with a required "collections" value and an optional "debugAttributes" map
 * into an immutable GetCollectionsResponse, from either a JsonNode tree or a streaming JsonParser.
 * Both paths fill a fresh Builder, hand any field whose sub-parser throws JsonContractException to
 * ServiceTypesProxy.exception and go on, check that collections was set, and then call build().
 * The constructor enforces the same rule with Preconditions, so no instance holds a null
 * collections, while an unset debug map becomes Optional.absent().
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

public class GetCollectionsResponse {

    /**
     * Type: Collections
     */
    public final Collections collections;

    /**
     * Type: Map<DebugType, List<DebugAttribute>>
     */
    public final Optional<ImmutableMap<DebugType, ImmutableList<DebugAttribute>>> debugAttributes;

    private GetCollectionsResponse(Builder builder) {
        // Throws NullPointerException with this message when the Builder's collections was never
        // set or was set to null.
        this.collections = Preconditions.checkNotNull(builder.collections, "Unexpected null field: collections");
        // A null map becomes Optional.absent(); an empty map stays present, so absent and empty
        // compare unequal in equals.
        this.debugAttributes = Optional.fromNullable(builder.debugAttributes);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetCollectionsResponse)) {
            return false;
        }

        GetCollectionsResponse other = (GetCollectionsResponse) obj;
        // Two responses are equal only when both collections and the debug Optionals match;
        // Optional compares its wrapped values, and absent equals only absent.
        return Objects.equal(
                this.collections,
                other.collections) &&
                Objects.equal(
                this.debugAttributes,
                other.debugAttributes);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.collections,
                this.debugAttributes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("collections", this.collections)
                .add("debugAttributes", this.debugAttributes)
                .toString();
    }

    /**
     * Mutable staging object with public fields; build() reads them at call time, so one Builder
     * can be filled, built, changed and built again.
     */
    public static class Builder {
        public Collections collections;
        public ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes;

        public GetCollectionsResponse build() {
            return new GetCollectionsResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetCollectionsResponse>
    {
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;
        private final Collections.Parser mCollectionsParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);

            // Keys are read by an EnumParser for DebugType and values by a ListParser that reads
            // each element with DebugAttribute.Parser.
            this.mDebugAttributesParser = MapParser.newParser(EnumParser.newParser(DebugType.class), ListParser.newParser(new DebugAttribute.Parser(mapper)));
            this.mCollectionsParser = new Collections.Parser(mapper);
        }

        @Override
        @Nonnull
        public GetCollectionsResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is opened before parsing and closed in the finally block, so it ends
            // whether parseInternal returns or throws.
            final Object traceToken = proxy.beginTrace("GetCollectionsResponse:ParseTree");
            try {
                 return parseInternal(node);
            }
            finally {
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public GetCollectionsResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("GetCollectionsResponse:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Tree path: every field of the node is visited; names other than "collections" and
         * "debugAttributes" match no case and are ignored.
         */
        @Nonnull
        private GetCollectionsResponse parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException
        {
            JsonParsingUtils.throwIfNotObject(node, "GetCollectionsResponse");

            Builder builder = new Builder();

            Iterator<String> fieldNames = node.fieldNames();
            while(fieldNames.hasNext())
            {
                String fieldName = fieldNames.next();
                JsonNode fieldValueNode = node.get(fieldName);

                try {
                    switch(fieldName) {
                    case "collections":
                        // A JSON null stores null instead of calling the sub-parser, so
                        // "collections": null later fails the required-field check.
                        builder.collections =
                                fieldValueNode.isNull() ? null : this.mCollectionsParser.parse(fieldValueNode);
                        break;
                    case "debugAttributes":
                        builder.debugAttributes =
                                fieldValueNode.isNull() ? null : this.mDebugAttributesParser.parse(fieldValueNode);
                        break;
                    }
                }
                catch (JsonContractException exception) {
                    // The error is reported with the field name and the loop continues with the
                    // next field; the Builder field keeps whatever it held before, so a failed
                    // collections stays null for the check below.
                    ServiceTypesProxy.getInstance().exception(
                            exception, fieldName + " failed to parse when parsing GetCollectionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after every field has been seen, so a missing, null or unparsable
            // collections is checked here before build() reaches the constructor's Preconditions
            // check.
            JsonParsingUtils.checkNotNull(builder.collections, this, "collections");

            return builder.build();
        }

        /**
         * Streaming path: the caller must leave the parser on the object's START_OBJECT token;
         * fields are read in stream order, so if a name repeats, the last successful value wins.
         */
        @Nonnull
        private GetCollectionsResponse parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token; only FIELD_NAME tokens are acted on, and the loop runs
            // while JsonValidator.isInsideObject accepts the token.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                switch (token) {
                case FIELD_NAME:
                    final String fieldName = parser.getCurrentName();
                    // Steps from the name onto the value's first token, where the sub-parsers
                    // expect to start; fieldNameToken therefore holds the value's token, not the
                    // name's.
                    parser.nextToken();
                    final JsonToken fieldNameToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "collections":
                            builder.collections = 
                                fieldNameToken == JsonToken.VALUE_NULL ? null : this.mCollectionsParser.parse(parser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = 
                                fieldNameToken == JsonToken.VALUE_NULL ? null : this.mDebugAttributesParser.parse(parser);
                            break;
                        default:
                            // Unknown fields are skipped whole: for {"extra": {"a": [1, 2]}}
                            // skipChildren moves from START_OBJECT to its matching END_OBJECT, and
                            // for a scalar value it does nothing.
                            parser.skipChildren();
                        }
                    }
                    catch (JsonContractException exception) {
                        ServiceTypesProxy.getInstance().exception(
                                exception, fieldName + " failed to parse when parsing GetCollectionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                    break;
                default:
                    break;
                }
            }

            JsonParsingUtils.checkNotNull(builder.collections, this, "collections");

            return builder.build();
        }
    }
}
