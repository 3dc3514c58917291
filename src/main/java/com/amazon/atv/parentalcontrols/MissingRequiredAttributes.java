/*
 * Exception type that carries an optional identifier on top of what NonRetryableException holds,
 * and that the nested Parser reads from JSON. Parsing fills a MissingRequiredAttributes.Builder:
 * "identifier" goes to the builder's own field and "message" to the message field it inherits.
 * JSON null leaves either field unset, and other keys are skipped. Each public parse wraps the
 * matching tree or streaming parseInternal in a ServiceTypesProxy trace, and a field that fails
 * with JsonContractException is reported to the proxy while parsing continues. Nothing is
 * required, so an empty object still builds an instance.
 */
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
 * thrown when a given request is missing some fields
 */
public class MissingRequiredAttributes extends NonRetryableException {

    /**
     * Absent when the identifier key is missing, holds JSON null, or failed to parse.
     */
    public final Optional<String> identifier;

    private MissingRequiredAttributes(final MissingRequiredAttributes.Builder builder) {
        // Hands the same builder to the NonRetryableException constructor, which passes it on to
        // PCSException; identifier is read from it only here.
        super(builder);
        identifier = Optional.fromNullable(builder.identifier);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof MissingRequiredAttributes)) {
            return false;
        }
        final MissingRequiredAttributes other = (MissingRequiredAttributes) obj;
        // Both the inherited state, through super.equals, and identifier must match.
        return super.equals(other)
                && Objects.equal(identifier, other.identifier);
    }

    @Override
    public int hashCode() {
        // Folds the parent's hash together with identifier, so objects that are equal under equals
        // hash alike.
        return Objects.hashCode(super.hashCode(), identifier);
    }

    @Override
    public String toString() {
        // Lists identifier only; the inherited message is not part of this string.
        return MoreObjects.toStringHelper(this)
                .add("identifier", identifier)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<MissingRequiredAttributes> {

        /**
         * basicStringParser and errorMessageParser refer to the same StringParser singleton, and
         * each is used for one key only.
         */
        private final SimpleParsers.StringParser basicStringParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser errorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(final @Nonnull ObjectMapper fasterXmlMapper) {
            super(fasterXmlMapper);
        }

        @Nonnull
        @Override
        public MissingRequiredAttributes parse(final @Nonnull JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("MissingRequiredAttributes:ParseTree");
            try {

                return parseInternal(json);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public MissingRequiredAttributes parse(final @Nonnull JsonParser json) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("MissingRequiredAttributes:Parse");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private MissingRequiredAttributes parseInternal(final @Nonnull JsonNode json) throws IOException,
                JsonContractException {
            // Non-object input is rejected here, outside the per-field try, so the caller sees
            // that failure.
            JsonParsingUtils.throwIfNotObject(json, "MissingRequiredAttributes");
            final MissingRequiredAttributes.Builder builder = new MissingRequiredAttributes.Builder();

            final Iterator<String> keyIter = json.fieldNames();
            while (keyIter.hasNext()) {
                final String key = keyIter.next();
                final JsonNode valueNode = json.get(key);

                try {
                    switch (key) {
                        case "identifier":
                            builder.identifier = valueNode.isNull() ? null : basicStringParser.parse(valueNode);
                            break;
                        case "message":
                            // message is the builder field inherited from the parent builders, not
                            // one declared in this class.
                            builder.message = valueNode.isNull() ? null : errorMessageParser.parse(valueNode);
                            break;
                        default:
                            // fall through, ignoring extraneous fields
                    }
                } catch (JsonContractException e) {
                    // A failed key leaves its builder field null and parsing goes on to the next
                    // key; since neither field is required, the object is still built.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when " +
                            "parsing MissingRequiredAttributes so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private MissingRequiredAttributes parseInternal(final @Nonnull JsonParser json) throws IOException,
                JsonParseException, JsonContractException {
            final MissingRequiredAttributes.Builder builder = new MissingRequiredAttributes.Builder();

            // The parser must already be on START_OBJECT; the loop then reads forward until
            // isInsideObject returns false.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);

            while (JsonValidator.isInsideObject(json.nextToken())) {
                if (json.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = json.getCurrentName();

                // Moves onto the value token that the null test and the string parsers read.
                json.nextToken();
                final JsonToken jsonToken = json.getCurrentToken();

                try {

                    switch (key) {
                        case "identifier":
                            builder.identifier = (jsonToken == JsonToken.VALUE_NULL) ? null : basicStringParser
                                    .parse(json);
                            break;
                        case "message":
                            builder.message = (jsonToken == JsonToken.VALUE_NULL) ? null : errorMessageParser
                                    .parse(json);
                            break;
                        // Skips nested content under unknown keys, so inner field names are not
                        // taken as keys of this object.
                        default:
                            // fall through, ignoring extraneous fields
                            json.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when " +
                            "parsing MissingRequiredAttributes so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /**
     * Adds identifier to the inherited builder fields; build is overridden to return this subtype.
     */
    public static class Builder extends NonRetryableException.Builder {

        public String identifier;

        @Override
        public MissingRequiredAttributes build() {
            return new MissingRequiredAttributes(this);
        }
    }
}
