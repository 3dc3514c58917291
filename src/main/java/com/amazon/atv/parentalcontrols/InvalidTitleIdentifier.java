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
 * Holds the rejected title identifier on top of the inherited NonRetryableException state. The
 * "message" key is parsed into the inherited builder field.
 */
@SuppressWarnings({ "PMD.AvoidCatchingNPE", "PMD.EmptyCatchBlock", "PMD.CollapsibleIfStatements" })
public class InvalidTitleIdentifier extends NonRetryableException {
    // Absent when "titleIdentifier" was missing, null, or failed to parse; the field itself is
    // never null.
    public final Optional<String> titleIdentifier;

    private InvalidTitleIdentifier(@Nonnull final Builder builder) {
        super(builder);
        this.titleIdentifier = Optional.fromNullable(builder.titleIdentifier);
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
        if (!(obj instanceof InvalidTitleIdentifier)) {
            return false;
        }
        // Equality needs both the inherited state and titleIdentifier to match.
        final InvalidTitleIdentifier other = (InvalidTitleIdentifier)obj;
        // check for equality of fields.
        return super.equals(obj) && Objects.equal(this.titleIdentifier, other.titleIdentifier);
    }

    /**
     * Creates a hash code for this object
     */
    @Override
    public int hashCode() {
        // Mixes in super.hashCode() so objects that equals accepts also hash alike.
        return Objects.hashCode(super.hashCode(), titleIdentifier);
    }

    /**
     * String representation of the shape
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(MoreObjects.toStringHelper(this).add("titleIdentifier", titleIdentifier).toString());
        return builder.toString();
    }

    public static class Parser extends JacksonJsonParserBase<InvalidTitleIdentifier>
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
        * Parses the given JsonNode tree into the given InvalidTitleIdentifier.
        *
        * @return A fully formed InvalidTitleIdentifier object, with all successfully parsed fields set
        * @throws java.io.IOException            If either the underlying stream has problems or the parser is misused
        * @throws JsonContractException If we fail to construct the InvalidTitleIdentifier from the
        * given JSON
        */
        @Override
        @Nonnull
        public InvalidTitleIdentifier parse(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it whether parseInternal returns or throws.
            final Object fault = typesProxy.beginTrace("InvalidTitleIdentifier:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                typesProxy.endTrace(fault);
            }
        }

        /**
        * Parses the given stream into a InvalidTitleIdentifier.
        *
        * @return A fully formed InvalidTitleIdentifier object, with all successfully parsed fields set
        * @throws java.io.IOException            If either the underlying stream has problems or the parser is misused
        * @throws JsonContractException If we fail to construct the InvalidTitleIdentifier from the
        * given JSON
        */
        @Override
        @Nonnull
        public InvalidTitleIdentifier parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // This uses a separate trace name from the tree path.
            final Object fault = typesProxy.beginTrace("InvalidTitleIdentifier:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                typesProxy.endTrace(fault);
            }
        }

        @Nonnull
        private InvalidTitleIdentifier parseInternal(@Nonnull final JsonNode jsonNode)
        throws IOException, JsonContractException {
            // A non-object node fails here, naming the type, before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "InvalidTitleIdentifier");
            final InvalidTitleIdentifier.Builder builder = new InvalidTitleIdentifier.Builder();
            final Iterator<String> fields = jsonNode.fieldNames();
            while (fields.hasNext()) {
                final String field = fields.next();
                // Keys come from fieldNames, so a node is always present. A JSON null is a null
                // node, tested by isNull below.
                final JsonNode json = jsonNode.get(field);
                try {
                    switch (field) {
                        case "titleIdentifier":
                            // The key matched is "titleIdentifier". An "identifier" key, the one
                            // InvalidGeoTokenException reads, falls to the default case here.
                            builder.titleIdentifier = json.isNull() ? null : mbasicStringParser.parse(json);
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
                    ServiceTypesProxy.getInstance().exception(contractException, field + " failed to parse when parsing InvalidTitleIdentifier so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds even if every field failed. Nothing is required at this point.
            return builder.build();
        }

        @Nonnull
        private InvalidTitleIdentifier parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final InvalidTitleIdentifier.Builder builder = new InvalidTitleIdentifier.Builder();
            {
                // The caller must already have positioned the parser on START_OBJECT. checkEqual
                // rejects anything else.
                final JsonToken firstToken = jsonParser.getCurrentToken();
                JsonValidator.checkEqual(JsonToken.START_OBJECT, firstToken, jsonParser);
            }

            while (true) {
                final JsonToken token = jsonParser.nextToken();
                // The loop ends at the first token isInsideObject rejects, and that token is not
                // consumed further.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String property = jsonParser.getCurrentName();
                // Advances from the field name to its value before the null check and parse.
                jsonParser.nextToken();
                final JsonToken value = jsonParser.getCurrentToken();
                /*
                 * Parse the property based on its name.
                 */
                try {
                    switch (property) {
                        case "titleIdentifier":
                            // A later duplicate key replaces an earlier value.
                            builder.titleIdentifier = value == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(jsonParser);
                            break;
                        case "message":
                            builder.message = value == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jsonParser);
                            break;
                        // skipChildren passes over a whole nested object or array under an unknown
                        // key, so none of its inner keys reach the switch.
                        default:
                            // Skip fields that are not modelled.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException contractException) {
                    jsonParser.skipChildren();
                    // NOTE: We will continue to build this object even if this field fails to parse.
                    ServiceTypesProxy.getInstance().exception(contractException, property + " failed to parse when parsing InvalidTitleIdentifier so we may drop this from the response (if field was required). Will try to continue parsing.");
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

    // build() turns the public fields into Optionals at call time. message comes from the base
    // builder.
    public static class Builder extends NonRetryableException.Builder
    {
        public String titleIdentifier;

        public InvalidTitleIdentifier build() {
            return new InvalidTitleIdentifier(this);
        }
    }
}
