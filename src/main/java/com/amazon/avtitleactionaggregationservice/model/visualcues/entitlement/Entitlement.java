/*
 * Models whether a customer is entitled to a catalog entity, plus the list of EntitlementDetails
 * behind that, and reads both from JSON. The Parser accepts either a Jackson tree node or a
 * streaming JsonParser. Each path walks the object's fields, fills a mutable Builder, and calls
 * build, which turns every unset or null field into Optional.absent. List elements are handed to
 * EntitlementDetails.Parser through ListParser. A field that breaks its contract is reported
 * through ServiceTypesProxy and left unset, so one bad field does not fail the whole object.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.entitlement;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Details about customer entitlement
 */
public class Entitlement {

    /**
     * If true, the customer is entitled to this catalog entity
     */
    public final Optional<Boolean> isEntitled;

    /**
     * List of entitlement details entitled by the current customer on this catalog entity
     */
    public final Optional<ImmutableList<EntitlementDetails>> entitlementDetailsList;

    /**
     * Null builder fields become Optional.absent, so a field missing from the JSON and one given
     * as JSON null produce equal instances.
     */
    private Entitlement(@Nonnull final Builder builder) {
        isEntitled = Optional.fromNullable(builder.isEntitled);
        entitlementDetailsList = Optional.fromNullable(builder.entitlementDetailsList);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Entitlement)) {
            return false;
        }
        final Entitlement rhs = (Entitlement) o;
        return Objects.equal(isEntitled, rhs.isEntitled) &&
               Objects.equal(entitlementDetailsList, rhs.entitlementDetailsList);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isEntitled, entitlementDetailsList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("isEntitled", isEntitled)
                          .add("entitlementDetailsList", entitlementDetailsList)
                          .toString();
    }

    /**
     * The parser writes these public fields directly, and nothing is validated. build can be
     * called more than once; each call makes a new Entitlement from the current field values.
     */
    public static class Builder {
        public Boolean isEntitled;

        public ImmutableList<EntitlementDetails> entitlementDetailsList;

        public Entitlement build() {
            return new Entitlement(this);
        }

    }

    /**
     * Parser for Entitlement
     */
    public static class Parser extends JacksonJsonParserBase<Entitlement> {

        private final ListParser<EntitlementDetails> mEntitlementDetailsListParser;

        private final SimpleParsers.BooleanParser mBooleanParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mEntitlementDetailsListParser = ListParser.newParser(new EntitlementDetails.Parser(objectMapper));
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }

        /**
         * endTrace sits in finally, so the trace is closed even when parsing throws; the streaming
         * overload below is traced the same way under its own name.
         */
        @Override
        public @Nonnull Entitlement parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTraceToken = proxy.beginTrace("Entitlement:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(parseTraceToken);
            }
        }

        @Override
        public @Nonnull Entitlement parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTraceToken = proxy.beginTrace("Entitlement:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(parseTraceToken);
            }
        }

        private @Nonnull Entitlement parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Anything other than a JSON object throws here, so a non-object input never yields an
            // Entitlement with both fields absent.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Entitlement");

            final Builder builder = new Builder();

            // Unmatched field names fall to the default case and are ignored; the tree is already
            // fully read, so nothing needs skipping.
            for (final Iterator<String> it = jsonNode.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "isEntitled":
                            // JSON null stores null, which ends as absent after build. Any other
                            // value goes to the Boolean parser, and a contract error from it is
                            // caught below.
                            builder.isEntitled =
                                    fieldNode.isNull() ? null : mBooleanParser.parse(fieldNode);
                            break;
                        case "entitlementDetailsList":
                            builder.entitlementDetailsList =
                                    fieldNode.isNull() ? null : mEntitlementDetailsListParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught: the failed field keeps its earlier
                    // value (null if not yet seen) and the loop moves to the next name, while
                    // IOException still reaches the caller.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing Entitlement so we may drop this from the " +
                            "response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * The caller must leave the parser on this object's START_OBJECT token, which checkEqual
         * verifies first. The loop then reads tokens until JsonValidator.isInsideObject rejects
         * one.
         */
        private @Nonnull Entitlement parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        token = parser.nextToken();

                        try {
                            switch (fieldName) {
                                case "isEntitled":
                                    // A field repeated in the stream is assigned each time, so the
                                    // last occurrence wins. If that last one fails its contract,
                                    // the earlier value is kept.
                                    builder.isEntitled = token == JsonToken.VALUE_NULL ? null :
                                            mBooleanParser.parse(parser);
                                    break;
                                case "entitlementDetailsList":
                                    builder.entitlementDetailsList = token == JsonToken.VALUE_NULL ? null :
                                            mEntitlementDetailsListParser.parse(parser);
                                    break;
                                /* UNSUPPORTED FIELD */
                                default:
                                    // When an unknown field's value is an object or array, this
                                    // skips it whole so its nested names are not read as this
                                    // object's fields. For a scalar, skipChildren does nothing and
                                    // the next nextToken moves past it.
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // If the sub-parser stopped while still on the value's opening object
                            // or array token, this jumps to the matching close so the loop resumes
                            // at the next field. On any other token it has no effect.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e,
                                    fieldName + " failed to parse when parsing Entitlement so we may drop this " +
                                    "from the response (if field was required). Will try to continue parsing.");
                        }
                        break;
                    default:
                        break;
                }
            }

            return builder.build();
        }
    }
}
