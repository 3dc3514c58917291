package com.amazon.atv.parentalcontrols;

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
 * Thrown when the user's geo token is invalid.
 */
@SuppressWarnings({ "PMD.AvoidCatchingNPE", "PMD.EmptyCatchBlock", "PMD.CollapsibleIfStatements" })
public class InvalidGeoTokenException extends NonRetryableException {
    // Absent when the payload had no "identifier" key, held JSON null, or its value failed to
    // parse; the field itself is never null.
    public final Optional<String> identifier;

    // Inherited state, including message, comes from the base builder. fromNullable turns a null
    // builder field into Optional.absent().
    private InvalidGeoTokenException(@Nonnull final Builder builder) {
        super(builder);
        identifier = Optional.fromNullable(builder.identifier);
    }

    /**
     * Checks if two objects are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // check if the other object has the same type.
        if (!(obj instanceof InvalidGeoTokenException)) {
            return false;
        }
        // Two instances are equal only if the inherited state and identifier both match.
        final InvalidGeoTokenException other = (InvalidGeoTokenException)obj;
        // check for equality of fields.
        return super.equals(obj) && Objects.equal(this.identifier, other.identifier);
    }

    /**
     * Creates a hash code for this object
     */
    @Override
    public int hashCode() {
        // Folds in super.hashCode() because equals also defers to the base class, so equal objects
        // hash alike.
        return Objects.hashCode(super.hashCode(), identifier);
    }

    /**
     * String representation of the shape
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(MoreObjects.toStringHelper(this).add("identifier", identifier).toString());
        return builder.toString();
    }

    public static class Parser extends JacksonJsonParserBase<InvalidGeoTokenException>
    {
        /**
         * Constructs a parser given a specific object mapper
         *
         * @param mapper Jackson ObjectMapper to be used during parsing
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
        }

        /**
        * Parses the given JsonNode tree into the given InvalidGeoTokenException.
        *
        * @return A fully formed InvalidGeoTokenException object, with all successfully parsed fields set
        * @throws java.io.IOException            If either the underlying stream has problems or the parser is misused
        * @throws JsonContractException If we fail to construct the InvalidGeoTokenException from the
        * given JSON
        */
        @Override
        @Nonnull
        public InvalidGeoTokenException parse(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The trace begun here is ended in finally, so it closes even when parseInternal
            // throws IOException or JsonContractException.
            final Object fault = typesProxy.beginTrace("InvalidGeoTokenException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                typesProxy.endTrace(fault);
            }
        }

        /**
        * Parses the given stream into a InvalidGeoTokenException.
        *
        * @return A fully formed InvalidGeoTokenException object, with all successfully parsed fields set
        * @throws java.io.IOException            If either the underlying stream has problems or the parser is misused
        * @throws JsonContractException If we fail to construct the InvalidGeoTokenException from the
        * given JSON
        */
        @Override
        @Nonnull
        public InvalidGeoTokenException parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // This uses its own trace name, separate from the tree form, so stream parses and tree
            // parses can be told apart.
            final Object fault = typesProxy.beginTrace("InvalidGeoTokenException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                typesProxy.endTrace(fault);
            }
        }

        @Nonnull
        private InvalidGeoTokenException parseInternal(@Nonnull final JsonNode jsonNode)
        throws IOException, JsonContractException {
            // A JSON array or scalar is rejected here, naming the type, before any field is read.
            // An empty object yields an instance with every field absent.
            JsonParsingUtils.throwIfNotObject(jsonNode, "InvalidGeoTokenException");
            final InvalidGeoTokenException.Builder builder = new InvalidGeoTokenException.Builder();
            final Iterator<String> fields = jsonNode.fieldNames();
            while (fields.hasNext()) {
                final String field = fields.next();
                // fieldNames yields each key once, so get finds a node here. A JSON null arrives
                // as a null node and is caught by isNull below.
                final JsonNode json = jsonNode.get(field);
                try {
                switch (field) {
                    case "identifier":
                        // A null value and a value the parser rejects both leave this builder
                        // field null. The failure is logged below and parsing goes on.
                        builder.identifier = json.isNull() ? null : mbasicStringParser.parse(json);
                        break;
                    case "message":
                        builder.message = json.isNull() ? null : merrorMessageParser.parse(json);
                        break;
                    default:
                        // Fields that are not modelled are ignored.
                        break;
                }
                } catch (final JsonContractException contractException) {
                    // NOTE: We will continue to build this object even if this field fails to parse.
                    ServiceTypesProxy.getInstance().exception(contractException, field + " failed to parse when parsing InvalidGeoTokenException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds even if every field failed, since nothing here is required.
            return builder.build();
        }

        @Nonnull
        private InvalidGeoTokenException parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final InvalidGeoTokenException.Builder builder = new InvalidGeoTokenException.Builder();
            {
                // The caller must already have moved the parser onto START_OBJECT. Any other
                // current token fails checkEqual before anything is read.
                final JsonToken firstToken = jsonParser.getCurrentToken();
                JsonValidator.checkEqual(JsonToken.START_OBJECT, firstToken, jsonParser);
            }

            while (true) {
                // The loop ends at the first token that JsonValidator.isInsideObject rejects. The
                // parser is left on that token.
                final JsonToken token = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                // Only field names start a step. Values are consumed inside the switch.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String property = jsonParser.getCurrentName();
                // Moves from the name onto its value, so the field parsers and skipChildren start
                // at the value's first token.
                jsonParser.nextToken();
                final JsonToken value = jsonParser.getCurrentToken();
                /*
                 * Parse the property based on its name.
                 */
                try {
                switch (property) {
                    case "identifier":
                        // If a key repeats, the later value overwrites the earlier one.
                        builder.identifier = value == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(jsonParser);
                        break;
                    case "message":
                        builder.message = value == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jsonParser);
                        break;
                    // For a nested object or array, skipChildren jumps to its matching end, so
                    // inner field names are not read as this object's. For a scalar it does
                    // nothing.
                    default:
                        // Skip fields that are not modelled.
                        jsonParser.skipChildren();
                        break;
                }
                } catch (final JsonContractException contractException) {
                    jsonParser.skipChildren();
                    // NOTE: We will continue to build this object even if this field fails to parse.
                    ServiceTypesProxy.getInstance().exception(contractException, property + " failed to parse when parsing InvalidGeoTokenException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * Both names refer to the same StringParser.INSTANCE.
         */
        private final SimpleParsers.StringParser mbasicStringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
    }

    // build() reads the public fields as they are at that moment, and each call makes a new
    // instance. message is inherited from the base builder.
    public static class Builder extends NonRetryableException.Builder
    {
        public String identifier;

        public InvalidGeoTokenException build() {
            return new InvalidGeoTokenException(this);
        }
    }
}
