/*
 * Models a JSON object with one optional string, contentGroupId, and turns JSON into it in one of
 * two ways: from a streaming JsonParser that sits on the object's opening brace, or from a
 * JsonNode tree that is already built. Both paths fill a mutable Builder one field at a time
 * through a matching parseHelper overload and then call build(). build() wraps the string, which
 * may be null, in a Guava Optional, so an object with no usable field still builds. A field whose
 * value throws JsonContractException is reported to ServiceTypesProxy and parsing goes on. Each
 * public parse call sits inside a begin/end trace pair.
 */
package com.amazon.pv.liveexplore;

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
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type whose only field is final and set once from a Builder; equals and hashCode use that
 * field alone.
 */
public class StandingsSolidLine  {
    /**
     * Never null itself; it is absent when the JSON left the key out, gave it as null, or gave a
     * value that failed to parse.
     */
    @Nonnull
    public final Optional<String> contentGroupId;

    private StandingsSolidLine(@Nonnull Builder builder) {
        // fromNullable turns a null builder value into Optional.absent(), so a fresh Builder with
        // nothing set still builds a valid object.
        this.contentGroupId = Optional.fromNullable(builder.contentGroupId);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof StandingsSolidLine)) {
            return false;
        }
        StandingsSolidLine other = (StandingsSolidLine) o;
        // Optional equality compares contents, so two instances both parsed from JSON without
        // contentGroupId are equal.
        return Objects.equal(this.contentGroupId, other.contentGroupId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.contentGroupId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("contentGroupId", this.contentGroupId).toString();
    }

    /**
     * Its fields are public and written directly by the parser, and none is required, so build()
     * never fails for lack of data.
     */
    @NotThreadSafe
    public static class Builder {

        @Nullable
        public String contentGroupId;

        public StandingsSolidLine build() {
            return new StandingsSolidLine(this);
        }
    }

    /** Parser/converter for JSON to StandingsSolidLine. */
    public static class Parser extends JacksonJsonParserBase<StandingsSolidLine> {

        @Nonnull
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // The ObjectMapper goes only to the base class; string values are read by the shared
            // StringParser instance.
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /** Note: we'll only update the builder when the parsing succeeded
          * (i.e. when no JsonContractException was thrown). */
        private void parseHelper(@Nonnull final Builder builder, @Nonnull final String fieldName,
                                 @Nonnull final JsonNode node) throws JsonContractException, IOException {

            // Tree-mode dispatch on the key: a JSON null clears the field, and any other node goes
            // to StringParser, which can throw before the assignment runs.
            switch (fieldName) {
                case "contentGroupId":
                builder.contentGroupId = node.isNull() ? null : mStringParser.parse(node);
                break;

            default:
                // Unknown fields are not an error.
                break;
            }
        }

        /** Note: we'll only update the builder when the parsing succeeded
          * (i.e. when no JsonContractException was thrown). */
        private void parseHelper(@Nonnull final Builder builder, @Nonnull final String fieldName,
                                 @Nonnull final JsonParser parser) throws JsonContractException, IOException {

            // The caller has already moved onto the value token, so for "contentGroupId": null
            // this is VALUE_NULL, not FIELD_NAME.
            final JsonToken currentToken = parser.getCurrentToken();
            switch (fieldName) {
                case "contentGroupId":
                // A key that appears twice keeps the later value, and a later null clears a value
                // set by an earlier occurrence.
                builder.contentGroupId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;

            // skipChildren moves past an unknown nested object or array to its closing token and
            // does nothing for a scalar, so the loop's next nextToken lands on the following field
            // name instead of inside the skipped value.
            default:
                // Unknown fields are not an error; skip over their value.
                parser.skipChildren();
                break;
            }
        }

        @Nonnull
        @Override
        public StandingsSolidLine parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The handle from beginTrace is handed to endTrace in the finally block, so the trace
            // closes whether parsing returns or throws.
            Object result = serviceTypesProxy.beginTrace("StandingsSolidLine:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(result);
            }
        }

        @Nonnull
        private StandingsSolidLine parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // Expect to be positioned at the start of an object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Parse through each field
            while (true) {
                // Each pass reads one token, and the loop ends once JsonValidator.isInsideObject
                // rejects it; an accepted token that is not a field name is passed over.
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps from the field name onto its value so that parseHelper reads the
                    // value; without this it would see the name token again.
                    parser.nextToken();
                    try {
                        parseHelper(builder, fieldName, parser);
                    } catch (JsonContractException ex) {
                        // Only JsonContractException is absorbed here, and the field keeps what it
                        // held before; IOException and JsonParseException still leave parse.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing StandingsSolidLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Nothing is required, so for example {"other": 1} builds with contentGroupId absent.
            return builder.build();
        }

        @Nonnull
        @Override
        public StandingsSolidLine parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object result = serviceTypesProxy.beginTrace("StandingsSolidLine:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(result);
            }
        }

        @Nonnull
        private StandingsSolidLine parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object is rejected before any Builder exists.
            JsonParsingUtils.throwIfNotObject(node, "StandingsSolidLine");
            final Builder builder = new Builder();
            // Walks the node's own keys and looks each child up by name; keys the switch does not
            // know fall through to its default case.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode child = node.get(fieldName);
                try {
                    parseHelper(builder, fieldName, child);
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing StandingsSolidLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

}
