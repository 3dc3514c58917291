/*
 * An exception of the NonRetryableException kind that carries an optional country code and can be
 * built from JSON. Its Builder extends the parent builder, adding countryCode next to the
 * inherited message field, and build() passes the builder to this class's constructor. The Parser
 * accepts a JsonNode tree or a streaming JsonParser and fills a new Builder from the "countryCode"
 * and "message" fields. A field that fails to parse is logged and parsing goes on. Neither field
 * is required, so an empty object still builds an instance with an absent country code. Each
 * public parse call runs inside a trace closed in a finally block.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;

import javax.annotation.Nonnull;

public class UnsupportedCountryException extends NonRetryableException {

    public final Optional<String> countryCode;

    private UnsupportedCountryException(@Nonnull Builder builder) {
        // The builder goes to the parent constructor first. countryCode is then wrapped, so a null
        // code becomes Optional.absent() instead of a null field.
        super(builder);
        this.countryCode = Optional.fromNullable(builder.countryCode);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UnsupportedCountryException)) {
            return false;
        }
        final UnsupportedCountryException other = (UnsupportedCountryException) obj;
        // Equal only when the parent's equals accepts the other object and the country codes
        // match; two absent codes compare equal. hashCode combines the parent's hash with the code
        // so it agrees with this.
        return super.equals(obj) &&
               Objects.equal(this.countryCode, other.countryCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.countryCode);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                           .add("countryCode", this.countryCode)
                           .toString();
    }

    /**
     * Adds countryCode to the parent builder. A null code is allowed and ends up absent, and the
     * overridden build() returns this subtype.
     */
    public static class Builder extends NonRetryableException.Builder {

        public String countryCode;

        /**
         * Builds an instance of {@code UnsupportedCountryException}.
         */
        @Override
        public UnsupportedCountryException build() {
            return new UnsupportedCountryException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<UnsupportedCountryException> {

        /**
         * Both string fields share the same StringParser.INSTANCE.
         */
        private final com.amazon.avod.util.json.SimpleParsers.StringParser mcountryCodeParser =
                com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;

        private final com.amazon.avod.util.json.SimpleParsers.StringParser merrorMessageParser = 
                com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public UnsupportedCountryException parse(@Nonnull final JsonNode node) throws IOException, com.amazon.avod.util.json.JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The token from beginTrace is handed back to endTrace in the finally block, so the
            // trace ends even when parsing throws.
            final Object endParseTree = serviceTypes.beginTrace("UnsupportedCountryException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(endParseTree);
            }
        }

        @Nonnull
        @Override
        public UnsupportedCountryException parse(@Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object endParse = serviceTypes.beginTrace("UnsupportedCountryException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(endParse);
            }
        }

        @Nonnull
        private UnsupportedCountryException parseInternal(@Nonnull final com.fasterxml.jackson.databind.JsonNode node) throws IOException, com.amazon.avod.util.json.JsonContractException {
            // Rejects anything other than an object node before any fields are read.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(node, "UnsupportedCountryException");
            final com.amazon.atv.parentalcontrols.UnsupportedCountryException.Builder builder = new com.amazon.atv.parentalcontrols.UnsupportedCountryException.Builder();
            final java.util.Iterator<String> fieldNamesIt = node.fieldNames();

            while(fieldNamesIt.hasNext()) {
                final String fieldName = fieldNamesIt.next();
                final com.fasterxml.jackson.databind.JsonNode fieldVal = node.get(fieldName);
                try {
                    // Only countryCode and message are read, and other names are ignored. A JSON
                    // null stores null, and for countryCode that becomes an absent Optional.
                    switch(fieldName) {
                        case "countryCode":
                            builder.countryCode = fieldVal.isNull() ? null : mcountryCodeParser.parse(fieldVal);
                            break;
                        case "message":
                            builder.message = fieldVal.isNull() ? null : merrorMessageParser.parse(fieldVal);
                            break;
                    }
                } catch (com.amazon.avod.util.json.JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing UnsupportedCountryException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // Don't add parsed data to builders that has failed the parsing
                }
            }
            // No required-field checks are made, so even {} builds an instance.
            return builder.build();
        }

        @Nonnull
        private UnsupportedCountryException parseInternal(@Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            final com.amazon.atv.parentalcontrols.UnsupportedCountryException.Builder builder = new com.amazon.atv.parentalcontrols.UnsupportedCountryException.Builder();

            // Precondition: the parser must be positioned on START_OBJECT. The loop then reads
            // tokens until isInsideObject reports the end of the object.
            com.amazon.avod.util.json.JsonValidator.checkEqual(com.fasterxml.jackson.core.JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (com.fasterxml.jackson.core.JsonToken token = parser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only a FIELD_NAME token starts a field, so other tokens are skipped.
                if (token != com.fasterxml.jackson.core.JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the field's value token, which both the null test and the string
                // parser need.
                parser.nextToken();
                final com.fasterxml.jackson.core.JsonToken fieldVal = parser.getCurrentToken();

                try {
                    switch(fieldName) {
                        case "countryCode":
                            // If a key appears more than once, the last value read replaces
                            // earlier ones.
                            builder.countryCode = fieldVal == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : mcountryCodeParser.parse(parser);
                            break;
                        case "message":
                            builder.message = fieldVal == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(parser);
                            break;
                        default:
                            // Consumes an unknown field's entire value, nested objects and arrays
                            // included. Otherwise its inner field names would be read as fields of
                            // this object.
                            parser.skipChildren();
                    }
                } catch (com.amazon.avod.util.json.JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing UnsupportedCountryException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // Don't add parsed data to builders that has failed the parsing
                }
            }
            // Built from whatever was read, with no required fields, matching the tree path.
            return builder.build();
        }
    }
}
