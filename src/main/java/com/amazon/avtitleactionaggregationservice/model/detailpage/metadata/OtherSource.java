package com.amazon.avtitleactionaggregationservice.model.detailpage.metadata;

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
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Other Source
 */
@Immutable
public class OtherSource {
    /**
     * Each field is absent when the JSON left it out, sent null, or held a value that failed to
     * parse.
     */
    public final Optional<String> sourceId;
    public final Optional<String> sourceName;

    /** Private constructor reserved for the {@link Builder}. */
    private OtherSource(@Nonnull final Builder builder) {
        // fromNullable turns unset builder fields into absent, so an empty builder still builds.
        this.sourceId = Optional.fromNullable(builder.sourceId);
        this.sourceName = Optional.fromNullable(builder.sourceName);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof OtherSource)) {
            return false;
        }
        final OtherSource downcast = (OtherSource)object;
        // Two absent Optionals compare equal, so objects with the same missing fields are equal.
        return Objects.equal(sourceId, downcast.sourceId) &&
                Objects.equal(sourceName, downcast.sourceName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                sourceId,
                sourceName
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sourceId", sourceId)
                .add("sourceName", sourceName)
                .toString();
    }

    /** Mutable builder for the OtherSource class. */
    @NotThreadSafe
    public static class Builder {
        /**
         * Unset fields stay null and end up absent on the built object.
         */
        public String sourceId;
        public String sourceName;

        /** Builds a OtherSource using the populated fields of the builder. */
        @Nonnull
        public OtherSource build() {
            return new OtherSource(this);
        }
    }

    /** JSON parser for the OtherSource class. */
    @ThreadSafe
    public static class Parser extends JacksonJsonParserBase<OtherSource> {
        private final SimpleParsers.StringParser mStringParser =
                SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @SuppressWarnings("unused")
        @Override
        @Nonnull
        public OtherSource parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Begin perf trace for parsing
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace name tells the tree path ("ParseTree") apart from the streaming path
            // ("Parse").
            final Object parsingTimer = proxy.beginTrace("OtherSource:ParseTree");
            // The finally block closes the trace even when parsing throws.
            try {
                return parseInternal(node);
            } finally {
                // check-point parse completion
                proxy.endTrace(parsingTimer);
            }
        }

        @SuppressWarnings("unused")
        @Override
        @Nonnull
        public OtherSource parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            // Begin perf trace for parsing
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parsingTimer = proxy.beginTrace("OtherSource:Parse");
            try {
                return parseInternal(parser);
            } finally {
                // check-point parse completion
                proxy.endTrace(parsingTimer);
            }
        }
        @Nonnull
        private OtherSource parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // A non-object node fails the whole parse, but a bad field below is only logged.
            JsonParsingUtils.throwIfNotObject(node, "OtherSource");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    // Unknown field names are ignored, so extra fields in the input do not fail
                    // parsing.
                    switch (fieldName) {
                            case "sourceId":
                                // A JSON null never reaches the string parser and leaves the field
                                // absent.
                                builder.sourceId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                                break;
                            case "sourceName":
                                builder.sourceName = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                                break;
                            default:
                                break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(
                            e,
                            String.format("%s failed to parse when parsing OtherSource so we may drop this from the"
                                    + " response (if field was required). Will try to continue parsing.", fieldName));
                }
            }
            return builder.build();
        }

        @SuppressWarnings("unused")
        @Nonnull
        private OtherSource parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token before calling.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    parser.getCurrentToken(),
                    parser);

            // While we're not yet at the end of the object looking for either fields to capture,
            // or nested objects to explore
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    // Not a name at this level == not something we care about
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                /* Move past the field name. The next token is either a VALUE_* or START_* for
                 * an object within the root object. Either way, we enter the below logic
                  * with the current token being the beginning of a value */
                parser.nextToken();
                JsonToken currentToken = parser.getCurrentToken();
                try {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    switch (fieldName) {
                        case "sourceId":
                            // VALUE_NULL is checked first so a JSON null never reaches the string
                            // parser.
                            builder.sourceId =
                                    currentToken == JsonToken.VALUE_NULL ?
                                            null :
                                            mStringParser.parse(parser);
                            break;
                        case "sourceName":
                            builder.sourceName =
                                    currentToken == JsonToken.VALUE_NULL ?
                                            null :
                                            mStringParser.parse(parser);
                            break;
                        // skipChildren consumes an unknown nested object or array whole. Without
                        // it, the nested FIELD_NAME tokens would be read as fields of this object.
                        default:
                            /* If its not one of these fields we just move to after any
                             * children --- IE if it was a value we have moved to the next value
                             * and if it was a start element then we have moved to after its end */
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(
                            e,
                            String.format("%s failed to parse when parsing OtherSource so we may drop this from the"
                                    + " response (if field was required). Will try to continue parsing.", fieldName));
                }
            }
            // Building never fails here, so the result may have every field absent.
            return builder.build();
        }
    }
}
