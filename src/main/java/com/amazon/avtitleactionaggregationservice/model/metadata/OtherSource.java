/*
 * Holds a pair of optional strings, a source id and a source name, and reads them from a JSON
 * object either through a JsonNode tree or a streaming JsonParser. Both paths fill a Builder,
 * passing each string value through the shared StringParser, and build wraps the two values with
 * Optional.fromNullable. Unknown keys are ignored and an explicit null leaves its field absent. A
 * value that fails StringParser's contract is logged through ServiceTypesProxy and dropped, while
 * the rest of the object is still read. AccessMetadata.Parser uses this parser inside a ListParser
 * for its otherSources list.
 */
package com.amazon.avtitleactionaggregationservice.model.metadata;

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

/**
 * Both fields are final and are set only from a Builder, so equal content gives equal objects.
 */
public class OtherSource {

    /** String type object containing the source identifier. */
    public final Optional<String> sourceId;
    /** String type object containing the source name. */
    public final Optional<String> sourceName;

    private OtherSource(@Nonnull final Builder builder) {
        // A null builder field, whether the key was absent or set to JSON null, becomes
        // Optional.absent here.
        this.sourceId = Optional.fromNullable(builder.sourceId);
        this.sourceName = Optional.fromNullable(builder.sourceName);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OtherSource)) {
            return false;
        }

        final OtherSource otherObj = (OtherSource) other;
        // Two instances are equal only when both Optionals match, absent with absent or present
        // with equal strings.
        return Objects.equal(this.sourceId, otherObj.sourceId) &&
        Objects.equal(this.sourceName, otherObj.sourceName);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike.
        return Objects.hashCode(this.sourceId, this.sourceName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sourceId", this.sourceId)
                .add("sourceName", this.sourceName)
                .toString();
    }

    /**
     * The parsers set these public fields directly; anything left null is absent in the built
     * object.
     */
    public static class Builder {
        public String sourceId;
        public String sourceName;

        /**
         * Build method to construct OtherSource object using the builder instance data.
         *
         * @return OtherSource object with the properties set via builder
         */
        @Nonnull
        public OtherSource build() {
            return new OtherSource(this);
        }
    }

    /**
     * Parser class reads a JsonNode or JsonParser and builds an OtherSource object with the properties
     * within the JSON response.
     */
    public static class Parser extends JacksonJsonParserBase<OtherSource> {
        /**
         * StringParser.INSTANCE is reused for both keys and for every object this Parser reads.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public OtherSource parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypeProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when parseInternal throws.
            final Object tracingId = serviceTypeProxy.beginTrace("OtherSource:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypeProxy.endTrace(tracingId);
            }
        }

        @Nonnull
        @Override
        public OtherSource parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypeProxy = ServiceTypesProxy.getInstance();
            // Traced as OtherSource:Parse, distinct from the tree path's OtherSource:ParseTree.
            final Object tracingId = serviceTypeProxy.beginTrace("OtherSource:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypeProxy.endTrace(tracingId);
            }
        }

        @Nonnull
        private OtherSource parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Checks that root is a JSON object before reading any key.
            JsonParsingUtils.throwIfNotObject(root, "OtherSource");
            final Builder builder = new Builder();

            // A tree object holds each key once, so each builder field is assigned at most once on
            // this path.
            for (final Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode childNode = root.get(fieldName);

                try {
                    switch (fieldName) {
                        case "sourceId":
                            // For an explicit JSON null the string parser is not called and the
                            // field stays null.
                            builder.sourceId = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "sourceName":
                            builder.sourceName = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // The failed field keeps its earlier value, which is null here, and the loop
                    // continues with the next key.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing OtherSource "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private OtherSource parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT when this method is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                // The loop ends only once isInsideObject returns false for the token just read.
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Anything other than a field name is passed over; reading starts again at the
                // next FIELD_NAME.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value, so the VALUE_NULL test below looks at the value's token
                // rather than the key.
                parser.nextToken();
                token = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "sourceId":
                            // A key repeated in the stream is assigned again, so the last
                            // occurrence wins and a later null clears an earlier id.
                            builder.sourceId =
                                    (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "sourceName":
                            builder.sourceName =
                                    (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // Skips an unknown key's value in one step when it is an object or
                            // array, so its nested names are not read as keys here.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // skipChildren moves only if the current token opens an object or array; a
                    // failed scalar value is left in place and the next nextToken moves past it.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing OtherSource "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Built even when every key was unknown or failed, giving an OtherSource with both
            // fields absent.
            return builder.build();
        }
    }

}
