/*
 * Parses one JSON object into an immutable Consumption made of four optional sub-objects, each
 * read by that type's own Parser. The Parser creates those four child parsers once from a single
 * ObjectMapper and reuses them for every call. Both entry points, tree and streaming, fill the
 * same Builder and finish with build, which turns each null field into Optional.absent. If a child
 * parser throws JsonContractException, only that sub-object is lost; the remaining keys are still
 * parsed.
 */
package com.amazon.avtitleactionaggregationservice.model.consumptions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avtitleactionaggregationservice.model.LanguageProperties;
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
 * Describes details about the title's consumption state.
 * 
 * <b>NOTE!</b><br>
 * This class should not be directly instantiated.
 */
public class Consumption {
    /**
     * Absent means the key was missing, held JSON null, or its child parser threw
     * JsonContractException; callers cannot tell which.
     */
    public final Optional<EntitlementDetails>   entitlementDetails;
    public final Optional<Eligibility>          eligibility;
    public final Optional<LanguageProperties>   languageProperties;
    public final Optional<ConsumptionDetails>   details;

    /**
     * Only build calls this, and fromNullable wraps each reference, so no field of a built
     * Consumption is ever null.
     */
    private Consumption(Builder builder) {
        this.entitlementDetails = Optional.fromNullable(builder.entitlementDetails);
        this.eligibility = Optional.fromNullable(builder.eligibility);
        this.languageProperties = Optional.fromNullable(builder.languageProperties);
        this.details = Optional.fromNullable(builder.details);
    }

    /**
     * Equality depends on the sub-objects' own equals through the Optionals; hashCode uses the
     * same four fields in the same order.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Consumption)) {
            return false;
        }
        Consumption other = (Consumption)obj;
        return Objects.equal(entitlementDetails, other.entitlementDetails) && Objects.equal(eligibility, other.eligibility)
                && Objects.equal(languageProperties, other.languageProperties) && Objects.equal(details, other.details);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(entitlementDetails, eligibility, languageProperties, details);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("entitlementDetails", entitlementDetails).add("eligibility", eligibility)
                .add("languageProperties", languageProperties).add("details", details).toString();
    }

    /**
     * A field left unset here simply becomes absent in the built Consumption.
     */
    public static class Builder {
        public EntitlementDetails   entitlementDetails;
        public Eligibility          eligibility;
        public LanguageProperties   languageProperties;
        public ConsumptionDetails   details;

        public Consumption build() {
            return new Consumption(this);
        }
    }

    /**
     * JSON parser for {@link Consumption} objects.
     *
     */
    public static class Parser extends JacksonJsonParserBase<Consumption> {

        /**
         * Creates a parser for {@link Consumption} objects, configured with the specified {@link ObjectMapper}.
         *
         * @param objectMapper An instance of {@link ObjectMapper} that should be used to parse JSON into {@link Consumption} objects.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The child parsers share this parser's ObjectMapper and live as long as it does, so
            // one Consumption.Parser can parse many documents without rebuilding them.
            this.mEntitlementDetailsParser = new EntitlementDetails.Parser(objectMapper);
            this.mConsumptionDetailsParser = new ConsumptionDetails.Parser(objectMapper);
            this.mLanguagePropertiesParser = new LanguageProperties.Parser(objectMapper);
            this.mEligibilityParser = new Eligibility.Parser(objectMapper);
        }

        /**
         * The finally block ends the "Consumption:ParseTree" trace even when parseInternal throws.
         */
        @Override
        @Nonnull
        public Consumption parse(@Nonnull final JsonNode root)
            throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("Consumption:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        /**
         * Traced as "Consumption:Parse"; the caller must leave the parser on the object's
         * START_OBJECT.
         */
        @Override
        @Nonnull
        public Consumption parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("Consumption:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private Consumption parseInternal(@Nonnull final JsonNode root)
            throws IOException, JsonContractException {

            // Sits outside the per-field try block, so if this check throws, the exception goes
            // straight to the caller instead of being logged.
            JsonParsingUtils.throwIfNotObject(root, "Consumption");

            Builder builder = new Builder();
            Iterator<String> it = root.fieldNames();
            while (it.hasNext()) {
                String fieldname = it.next();
                final JsonNode child = root.get(fieldname);

                try {
                    switch (fieldname) {
                        case "entitlementDetails":
                            // JSON null short-circuits to a null builder field. Any other node,
                            // including a non-object, goes to the child parser, and a
                            // JsonContractException it throws falls to the catch below.
                            builder.entitlementDetails = child.isNull() ? null : mEntitlementDetailsParser.parse(child);
                                break;
                        case "eligibility":
                            builder.eligibility = child.isNull() ? null : mEligibilityParser.parse(child);
                                break;
                        case "languageProperties":
                            builder.languageProperties = child.isNull() ? null : mLanguagePropertiesParser.parse(child);
                                break;
                        case "details":
                            builder.details = child.isNull() ? null : mConsumptionDetailsParser.parse(child);
                                break;
                        // Unrecognised keys are ignored on this path because the whole tree is
                        // already in memory.
                        default:
                                break;
                    }
                } catch (final JsonContractException jce) {
                    // Logging takes the place of rethrowing, so the loop goes on to the next key
                    // and the failed sub-object stays null. An IOException is not caught and still
                    // aborts the parse.
                    ServiceTypesProxy.getInstance().exception(jce,
                        fieldname + " failed to parse when parsing Consumption so we may drop this from the response " +
                        "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private Consumption parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {

            Builder builder = new Builder();

        // Unlike the per-field errors, a failure of this START_OBJECT check is not caught.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken curToken = parser.nextToken();
            while (JsonValidator.isInsideObject(curToken)) {
                // Tokens that are not field names are passed over by reading the next token.
                if (curToken != JsonToken.FIELD_NAME) {
                    curToken = parser.nextToken();
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Steps onto the value, which is the token that the VALUE_NULL check and the child
                // parser both start from.
                parser.nextToken();
                final JsonToken ct = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "entitlementDetails":
                            // A repeated key is parsed each time and the later value replaces the
                            // earlier one. Example: {"eligibility": {...}, "details": null, "x":
                            // [1, 2]} yields eligibility present and details absent, skips "x",
                            // and leaves entitlementDetails and languageProperties absent.
                            builder.entitlementDetails = ct == JsonToken.VALUE_NULL ? null : mEntitlementDetailsParser.parse(parser);
                                break;
                        case "eligibility":
                            builder.eligibility = ct == JsonToken.VALUE_NULL ? null : mEligibilityParser.parse(parser);
                                break;
                        case "languageProperties":
                            builder.languageProperties = ct == JsonToken.VALUE_NULL ? null : mLanguagePropertiesParser.parse(parser);
                                break;
                        case "details":
                            builder.details = ct == JsonToken.VALUE_NULL ? null : mConsumptionDetailsParser.parse(parser);
                                break;
                        default:
                                // An unknown object or array value is skipped whole; a scalar is
                                // already a single token and needs no skipping.
                                parser.skipChildren();
                                break;
                    }
                } catch (final JsonContractException jce) {
                    // skipChildren is called before logging to move past what remains of the
                    // failed value, so the loop can resume at a later field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce,
                        fieldName + " failed to parse when parsing Consumption so we may drop this from the response " +
                        "(if field was required). Will try to continue parsing.");
                }

                // Reads the token after the value, either the next FIELD_NAME or the token that
                // stops the loop.
                curToken = parser.nextToken();
            }

            // Keys that never appeared leave their fields null, so an empty object {} builds a
            // Consumption with all four fields absent.
            return builder.build();
        }

        // parsers
        private final EntitlementDetails.Parser   mEntitlementDetailsParser;
        /**
         * Assigned once in the constructor and reused for every parse call.
         */
        private final ConsumptionDetails.Parser   mConsumptionDetailsParser;
        private final LanguageProperties.Parser   mLanguagePropertiesParser;
        private final Eligibility.Parser          mEligibilityParser;
    }
}
