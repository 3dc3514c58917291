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
 * The linear identifier is invalid.
 */
@SuppressWarnings({ "PMD.AvoidCatchingNPE", "PMD.EmptyCatchBlock", "PMD.CollapsibleIfStatements" })
public class InvalidLinearIdentifier {
    // This class extends nothing, unlike InvalidGeoTokenException, so message is held here rather
    // than inherited. Each field is absent when its key was missing, null, or unparseable.
    public final Optional<String> message;
    public final Optional<String> identifier;

    // A null in either builder field becomes Optional.absent().
    private InvalidLinearIdentifier(@Nonnull final Builder builder) {
        this.message = Optional.fromNullable(builder.message);
        this.identifier = Optional.fromNullable(builder.identifier);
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
        if (!(obj instanceof InvalidLinearIdentifier)) {
            return false;
        }
        final InvalidLinearIdentifier other = (InvalidLinearIdentifier)obj;
        // Absent equals absent, so two instances parsed from {} compare equal. hashCode uses the
        // same two fields, which keeps it consistent with equals.
        return Objects.equal(this.message, other.message) &&
                Objects.equal(this.identifier, other.identifier);
    }

    /**
     * Creates a hash code for this object
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(message, identifier);
    }

    /**
     * String representation of the shape
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(MoreObjects.toStringHelper(this).add("message", message).add("identifier", identifier).toString());
        return builder.toString();
    }

    public static class Parser extends JacksonJsonParserBase<InvalidLinearIdentifier>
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
        * Parses the given JsonNode tree into the given InvalidLinearIdentifier.
        *
        * @return A fully formed InvalidLinearIdentifier object, with all successfully parsed fields set
        * @throws java.io.IOException            If either the underlying stream has problems or the parser is misused
        * @throws JsonContractException If we fail to construct the InvalidLinearIdentifier from the
        * given JSON
        */
        @Override
        @Nonnull
        public InvalidLinearIdentifier parse(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally means it closes on every exit, including a thrown
            // contract error.
            final Object fault = typesProxy.beginTrace("InvalidLinearIdentifier:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                typesProxy.endTrace(fault);
            }
        }

        /**
        * Parses the given stream into a InvalidLinearIdentifier.
        *
        * @return A fully formed InvalidLinearIdentifier object, with all successfully parsed fields set
        * @throws java.io.IOException            If either the underlying stream has problems or the parser is misused
        * @throws JsonContractException If we fail to construct the InvalidLinearIdentifier from the
        * given JSON
        */
        @Override
        @Nonnull
        public InvalidLinearIdentifier parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // Same pairing as the tree form, under a different trace name, so the two paths are
            // traced separately.
            final Object fault = typesProxy.beginTrace("InvalidLinearIdentifier:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                typesProxy.endTrace(fault);
            }
        }

        @Nonnull
        private InvalidLinearIdentifier parseInternal(@Nonnull final JsonNode jsonNode)
        throws IOException, JsonContractException {
            // A non-object node fails here before the builder is touched.
            JsonParsingUtils.throwIfNotObject(jsonNode, "InvalidLinearIdentifier");
            final Builder builder = new Builder();
            final Iterator<String> fields = jsonNode.fieldNames();
            while (fields.hasNext()) {
                final String field = fields.next();
                // The key comes from fieldNames, so a node is always found. JSON null shows up as
                // a null node rather than a Java null.
                final JsonNode json = jsonNode.get(field);
                try {
                    switch (field) {
                        case "message":
                            // Null and a rejected value both leave message null. The catch below
                            // logs the failure and keeps going.
                            builder.message = json.isNull() ? null : merrorMessageParser.parse(json);
                            break;
                        case "identifier":
                            builder.identifier = json.isNull() ? null : mbasicStringParser.parse(json);
                            break;
                        default:
                            // Fields that are not modelled are ignored.
                            break;
                    }
                } catch (final JsonContractException contractException) {
                    // NOTE: We will continue to build this object even if this field fails to parse.
                    ServiceTypesProxy.getInstance().exception(contractException, field + " failed to parse when parsing InvalidLinearIdentifier so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns an instance even if every field failed. Callers see absent values, not an
            // error.
            return builder.build();
        }

        @Nonnull
        private InvalidLinearIdentifier parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            {
                // The stream form never advances onto START_OBJECT itself. The caller must have
                // done it, or checkEqual fails.
                final JsonToken firstToken = jsonParser.getCurrentToken();
                JsonValidator.checkEqual(JsonToken.START_OBJECT, firstToken, jsonParser);
            }

            while (true) {
                // Once isInsideObject rejects a token, the loop exits without consuming anything
                // more.
                final JsonToken token = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                // Tokens other than field names are stepped over here.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String property = jsonParser.getCurrentName();
                // Steps from the field name to its value. getCurrentToken then reports that
                // value's type, which is checked for null below.
                jsonParser.nextToken();
                final JsonToken value = jsonParser.getCurrentToken();
                /*
                 * Parse the property based on its name.
                 */
                try {
                    switch (property) {
                        case "message":
                            // Key order does not matter. A repeated key keeps whichever value came
                            // last.
                            builder.message = value == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jsonParser);
                            break;
                        case "identifier":
                            builder.identifier = value == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(jsonParser);
                            break;
                        // Skipping a nested object or array whole stops its inner keys from
                        // matching the cases above. Scalars are left as they are.
                        default:
                            // Skip fields that are not modelled.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException contractException) {
                    jsonParser.skipChildren();
                    // NOTE: We will continue to build this object even if this field fails to parse.
                    ServiceTypesProxy.getInstance().exception(contractException, property + " failed to parse when parsing InvalidLinearIdentifier so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * Both parsers are the same shared StringParser.INSTANCE.
         */
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mbasicStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    // Public fields are copied into Optionals at build(). The builder can be filled again and
    // built again.
    public static class Builder
    {
        public String message;
        public String identifier;

        public InvalidLinearIdentifier build() {
            return new InvalidLinearIdentifier(this);
        }
    }
}
