/*
 * Holds an immutable customer record made of string fields plus an optional nested
 * GeographicalCoordinates value, and reads it from JSON given either as a JsonNode tree or as a
 * streaming JsonParser. Both parse paths fill a mutable Builder one field at a time. They set a
 * field to null when its JSON value is null, pass over unknown names, and log a
 * JsonContractException for a single field through ServiceTypesProxy before going on with the
 * rest. After the loop, ipv4, customerSessionId and encryptedCustomerId are checked through
 * JsonParsingUtils, and Builder.build() hands the builder to the private constructor. The
 * constructor rejects nulls in those three fields and wraps every other field in a Guava Optional,
 * while equals, hashCode and toString all cover the same eleven fields.
 */
package com.amazon.atvplaybackresource;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/** Model class representing the Customer object. */
public class Customer {

    /**
     * Only reachable through Builder.build(), so every Customer comes from a builder's field
     * values at the moment build() is called; changing the builder's fields afterwards does not
     * change this instance's field references.
     */
    private Customer(Builder builder) {
        
        // Required fields fail fast with a NullPointerException whose message names the field; for
        // example, a builder missing only encryptedCustomerId passes the ipv4 and
        // customerSessionId checks and then throws "Unexpected null field: encryptedCustomerId".
        this.ipv4 = Preconditions.checkNotNull(builder.ipv4, "Unexpected null field: ipv4");
        // Optional fields never hold null: a null builder value becomes Optional.absent() and a
        // non-null one becomes a present Optional, so callers test isPresent() rather than
        // comparing with null.
        this.currentCountry = Optional.fromNullable(builder.currentCountry);
        this.customerSessionId = Preconditions.checkNotNull(builder.customerSessionId, "Unexpected null field: customerSessionId");
        this.geographicalCoordinates = Optional.fromNullable(builder.geographicalCoordinates);
        this.identityContext = Optional.fromNullable(builder.identityContext);
        this.preferredLanguage = Optional.fromNullable(builder.preferredLanguage);
        this.encryptedCustomerId = Preconditions.checkNotNull(builder.encryptedCustomerId, "Unexpected null field: encryptedCustomerId");
        this.ipv6 = Optional.fromNullable(builder.ipv6);
        this.countryOfResidence = Optional.fromNullable(builder.countryOfResidence);
        this.currentTerritory = Optional.fromNullable(builder.currentTerritory);
        this.geoToken = Optional.fromNullable(builder.geoToken);
    }
    

    /**
     * The public final fields are the read API; the three plain String fields are non-null because
     * the constructor checks them, and the rest are Optional wrappers.
     */
    public final String ipv4;
    public final Optional<String> currentCountry;
    public final String customerSessionId;
    /**
     * Holds the nested value produced by GeographicalCoordinates.Parser during parsing.
     */
    public final Optional<GeographicalCoordinates> geographicalCoordinates;
    public final Optional<String> identityContext;
    public final Optional<String> preferredLanguage;
    public final String encryptedCustomerId;
    public final Optional<String> ipv6;
    public final Optional<String> countryOfResidence;
    public final Optional<String> currentTerritory;
    public final Optional<String> geoToken;
    

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without reaching the casts.
        if (!(obj instanceof Customer)) {
            return false;
        }

        final Customer other = (Customer) obj;

        // Compares all eleven fields, and Optional fields are equal when both are absent or both
        // hold equal values. So a customer parsed from JSON that omits currentCountry equals, on
        // that field, one whose JSON sets currentCountry to null, because both paths leave the
        // builder field null and the constructor turns that into absent.
        return Objects.equal(ipv4, other.ipv4)
            && Objects.equal(currentCountry, other.currentCountry)
            && Objects.equal(customerSessionId, other.customerSessionId)
            && Objects.equal(geographicalCoordinates, other.geographicalCoordinates)
            && Objects.equal(identityContext, other.identityContext)
            && Objects.equal(preferredLanguage, other.preferredLanguage)
            && Objects.equal(encryptedCustomerId, other.encryptedCustomerId)
            && Objects.equal(ipv6, other.ipv6)
            && Objects.equal(countryOfResidence, other.countryOfResidence)
            && Objects.equal(currentTerritory, other.currentTerritory)
            && Objects.equal(geoToken, other.geoToken);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps equal instances on equal
        // hash codes; a field added to one of the two methods must be added to the other.
        return Objects.hashCode(
            ipv4,
            currentCountry,
            customerSessionId,
            geographicalCoordinates,
            identityContext,
            preferredLanguage,
            encryptedCustomerId,
            ipv6,
            countryOfResidence,
            currentTerritory,
            geoToken
        );
    }

    @Override
    public String toString() {
        // Every field is added unconditionally, so absent optional fields still appear in the
        // output, printed as Optional.absent().
        return MoreObjects.toStringHelper(this)
            .add("ipv4", ipv4)
            .add("currentCountry", currentCountry)
            .add("customerSessionId", customerSessionId)
            .add("geographicalCoordinates", geographicalCoordinates)
            .add("identityContext", identityContext)
            .add("preferredLanguage", preferredLanguage)
            .add("encryptedCustomerId", encryptedCustomerId)
            .add("ipv6", ipv6)
            .add("countryOfResidence", countryOfResidence)
            .add("currentTerritory", currentTerritory)
            .add("geoToken", geoToken)
            .toString();
    }

    /** Parser for populating instances of {@link Customer}. */
    public static class Parser extends JacksonJsonParserBase<Customer>  {

        /**
         * The mapper goes to the base class and is also used to build the nested coordinates
         * parser, so both parse paths share one GeographicalCoordinates.Parser per
         * Customer.Parser.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mGeographicalCoordinatesParser = new GeographicalCoordinates.Parser(mapper);
        }

        @Nonnull
        @Override
        public Customer parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();

            // Wraps the tree parse in a trace named Customer:ParseTree; the finally block ends
            // that trace whether parseInternal returns or throws.
            final Object trace = stProxy.beginTrace("Customer:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public Customer parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();

            // Uses the same tracing as the tree overload but under the name Customer:Parse, so the
            // two input forms show up separately.
            final Object trace = stProxy.beginTrace("Customer:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stProxy.endTrace(trace);
            }
        }

        /**
         * Visits the object's field names in turn, parses each known one with its value parser,
         * and lets the default branch drop unknown names.
         */
        @Nonnull
        private Customer parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {

            final String interfaceName = "Customer";
            // Rejects a non-object node before any field is read, using interfaceName in the
            // report.
            JsonParsingUtils.throwIfNotObject(node, interfaceName);

            final Builder builder = new Builder();

            final Iterator<String> nodeItr = node.fieldNames();
            while (nodeItr.hasNext()) {
                final String name = nodeItr.next();
                // A JSON null arrives here as a Jackson null node rather than as Java null, which
                // is why each case tests isNull() before parsing.
                final JsonNode value = node.get(name);

                // The try covers a single field, so a JsonContractException from one value parser
                // is logged and the loop moves on to the next name, leaving that builder field
                // null.
                try {
                    switch (name) {
                        
                        // A JSON null value gives the same null builder field as an absent key;
                        // for a required field such as ipv4, the checks after the loop then see it
                        // as missing.
                        case "ipv4": {
                            builder.ipv4 = value.isNull()
                                ? null
                                : mipParser.parse(value);
                            break;
                        }
                        
                        case "currentCountry": {
                            builder.currentCountry = value.isNull()
                                ? null
                                : mcurrentCountryParser.parse(value);
                            break;
                        }
                        
                        case "customerSessionId": {
                            builder.customerSessionId = value.isNull()
                                ? null
                                : mcustomerSessionIdParser.parse(value);
                            break;
                        }
                        
                        // This is the only non-string field; its nested object goes to
                        // GeographicalCoordinates.Parser rather than to a string parser.
                        case "geographicalCoordinates": {
                            builder.geographicalCoordinates = value.isNull()
                                ? null
                                : mGeographicalCoordinatesParser.parse(value);
                            break;
                        }
                        
                        case "identityContext": {
                            builder.identityContext = value.isNull()
                                ? null
                                : midentityContextParser.parse(value);
                            break;
                        }
                        
                        case "preferredLanguage": {
                            builder.preferredLanguage = value.isNull()
                                ? null
                                : mpreferredLanguageParser.parse(value);
                            break;
                        }
                        
                        case "encryptedCustomerId": {
                            builder.encryptedCustomerId = value.isNull()
                                ? null
                                : mencryptedCustomerIdParser.parse(value);
                            break;
                        }
                        
                        // ipv6 reuses mipParser, the same parser that reads ipv4.
                        case "ipv6": {
                            builder.ipv6 = value.isNull()
                                ? null
                                : mipParser.parse(value);
                            break;
                        }
                        
                        case "countryOfResidence": {
                            builder.countryOfResidence = value.isNull()
                                ? null
                                : mcountryOfResidenceParser.parse(value);
                            break;
                        }
                        
                        case "currentTerritory": {
                            builder.currentTerritory = value.isNull()
                                ? null
                                : mcurrentTerritoryParser.parse(value);
                            break;
                        }
                        
                        // geoToken is read with mstringTargetParser, which holds
                        // SimpleParsers.StringParser.INSTANCE like every other string parser field
                        // here.
                        case "geoToken": {
                            builder.geoToken = value.isNull()
                                ? null
                                : mstringTargetParser.parse(value);
                            break;
                        }
                        
                        default: {
                            // Optimization: we know that child nodes of this object are
                            // already instantiated so there is no need to skip or consume them
                            // based on presumptive content length.
                            break;
                        }
                    };
                } catch (final JsonContractException jce) {
                    // Logs the failure together with the field name and does not rethrow, so
                    // parsing continues; a required field that failed here is still null when the
                    // checks after the loop run.
                    ServiceTypesProxy.getInstance().exception(jce,
                        name
                        + " failed to parse when parsing Customer"
                        + " so we may drop this from the response (if field was required)."
                        + " Will try to continue parsing.");
                }
            }

            // Check to ensure all required fields are tracked
            JsonParsingUtils.checkNotNull(builder.ipv4, this, "ipv4");
            // These checks run only after every field has been seen, so the order of keys in the
            // JSON does not matter, and the constructor's Preconditions checks still apply to
            // whatever build() receives.
            JsonParsingUtils.checkNotNull(builder.customerSessionId, this, "customerSessionId");
            JsonParsingUtils.checkNotNull(builder.encryptedCustomerId, this, "encryptedCustomerId");

            // Goes through the private constructor, which wraps the optional fields in Optional.
            return builder.build();
        }

        /**
         * Streaming variant: expects the parser to be on the object's START_OBJECT token, reads
         * tokens while JsonValidator reports they are still inside the object, and parses each
         * value directly from the stream.
         */
        @Nonnull
        private Customer parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must have moved the parser onto START_OBJECT before calling parse; this
            // check enforces that.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // The loop relies on each branch leaving the parser on the last token of its value, so
            // that nextToken here lands on the next field name or on the end of the object.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only FIELD_NAME tokens start a field; any other token seen here is passed over
                // by the loop's next nextToken call.
                if (token == JsonToken.FIELD_NAME) {
                    final String name = parser.getCurrentName();
                    // Moves from the field name to its value so that the null test and the value
                    // parsers both see the value token.
                    parser.nextToken();

                    // value is the kind of token, not its content; VALUE_NULL means JSON null and
                    // sets the builder field to null without calling a parser.
                    final JsonToken value = parser.getCurrentToken();

                    try {
                        switch (name) {
                            
                            case "ipv4": {
                                builder.ipv4 = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mipParser.parse(parser);
                                break;
                            }
                            
                            case "currentCountry": {
                                builder.currentCountry = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mcurrentCountryParser.parse(parser);
                                break;
                            }
                            
                            case "customerSessionId": {
                                builder.customerSessionId = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mcustomerSessionIdParser.parse(parser);
                                break;
                            }
                            
                            // The nested coordinates parser reads its object from the same stream.
                            case "geographicalCoordinates": {
                                builder.geographicalCoordinates = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mGeographicalCoordinatesParser.parse(parser);
                                break;
                            }
                            
                            case "identityContext": {
                                builder.identityContext = value == JsonToken.VALUE_NULL
                                    ? null
                                    : midentityContextParser.parse(parser);
                                break;
                            }
                            
                            case "preferredLanguage": {
                                builder.preferredLanguage = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mpreferredLanguageParser.parse(parser);
                                break;
                            }
                            
                            case "encryptedCustomerId": {
                                builder.encryptedCustomerId = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mencryptedCustomerIdParser.parse(parser);
                                break;
                            }
                            
                            case "ipv6": {
                                builder.ipv6 = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mipParser.parse(parser);
                                break;
                            }
                            
                            case "countryOfResidence": {
                                builder.countryOfResidence = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mcountryOfResidenceParser.parse(parser);
                                break;
                            }
                            
                            case "currentTerritory": {
                                builder.currentTerritory = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mcurrentTerritoryParser.parse(parser);
                                break;
                            }
                            
                            case "geoToken": {
                                builder.geoToken = value == JsonToken.VALUE_NULL
                                    ? null
                                    : mstringTargetParser.parse(parser);
                                break;
                            }
                            
                            // Unknown names are skipped so payloads with extra fields still parse.
                            // For an object or array value, skipChildren moves to its closing
                            // token; for a scalar it leaves the parser where it is, and the loop's
                            // nextToken moves past it.
                            default: {
                                // Forward compatibility skipChildren should be from START_OBJECT, START_ARRAY, or a FIELD_NAME.
                                parser.skipChildren();
                                break;
                            }
                        };
                    } catch (final JsonContractException jce) {
                         // If the parser is still on a START_OBJECT or START_ARRAY, this skips the
                         // rest of that value before the failure is logged, so the loop resumes at
                         // the next field.
                         parser.skipChildren();
                         // Uses the same log-and-continue handling as the tree path, so one bad
                         // field does not abort the whole object.
                         ServiceTypesProxy.getInstance().exception(jce,
                        name
                        + " failed to parse when parsing Customer"
                        + " so we may drop this from the response (if field was required)."
                        + " Will try to continue parsing.");
                    }
                }
            }

            // Check to ensure all required fields are tracked
            JsonParsingUtils.checkNotNull(builder.ipv4, this, "ipv4");
            // Applies the same required-field checks as the tree path, once the loop has left the
            // object.
            JsonParsingUtils.checkNotNull(builder.customerSessionId, this, "customerSessionId");
            JsonParsingUtils.checkNotNull(builder.encryptedCustomerId, this, "encryptedCustomerId");

            return builder.build();
        }

        /**
         * Created in the constructor because it needs the mapper; the string parsers below need no
         * mapper.
         */
        private final GeographicalCoordinates.Parser mGeographicalCoordinatesParser;
        /**
         * Every string parser field refers to the same SimpleParsers.StringParser.INSTANCE; the
         * separate names only tie each field to its case in the two switches.
         */
        private final SimpleParsers.StringParser mipParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mcurrentCountryParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mcustomerSessionIdParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser midentityContextParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mpreferredLanguageParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mencryptedCustomerIdParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mcountryOfResidenceParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mcurrentTerritoryParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
    }

    /** Builder for configuring instances of {@link Customer}. */
    public static class Builder {

        /** Create an instance of {@link Customer} based on the canonical input
         * argument set. Will throw NullPointerException if one of the
         * non-Optional arguments is null.*/
        @Nonnull
        public Customer build() {
            // Passes the builder itself; the constructor reads its field references and wraps the
            // optional ones, so one builder can be built more than once.
            return new Customer(this);
        }

        /**
         * Public mutable fields that the parsers or callers set directly; null means unset, and
         * only ipv4, customerSessionId and encryptedCustomerId must be non-null when build() is
         * called.
         */
        public String ipv4;
        public String currentCountry;
        public String customerSessionId;
        /**
         * Set from the nested JSON object; null becomes Optional.absent() in the built Customer.
         */
        public GeographicalCoordinates geographicalCoordinates;
        public String identityContext;
        public String preferredLanguage;
        public String encryptedCustomerId;
        public String ipv6;
        public String countryOfResidence;
        public String currentTerritory;
        public String geoToken;
    }

}
