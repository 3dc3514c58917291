/*
 * Reads an entitlement JSON object into an immutable record of optional values: the entitlement
 * type, contract id, a list of policy ids, benefit tier id and benefit id. The nested Parser has a
 * tree-based path and a streaming path. Each path matches known keys, parses strings with the
 * shared StringParser and the ids with a list parser, and stores the results on a mutable Builder.
 * build then wraps every null as Optional.absent(). A bad field is reported through
 * ServiceTypesProxy and skipped, so one malformed value does not cause the whole object to be
 * lost.
 */
package com.amazon.urlvending;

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
 * Four string fields and one list field. Missing, null and unparseable values all end up as
 * Optional.absent().
 */
public class Entitlements {

    /**
     * Each builder field is wrapped exactly once. A non-null string or list becomes Optional.of,
     * and null becomes absent.
     */
    private Entitlements(@Nonnull final Builder builder) {
        this.entitlementType = Optional.fromNullable(builder.entitlementType);
        this.contractId = Optional.fromNullable(builder.contractId);
        this.policyIds = Optional.fromNullable(builder.policyIds);
        this.benefitTierId = Optional.fromNullable(builder.benefitTierId);
        this.benefitId = Optional.fromNullable(builder.benefitId);
    }

    public final Optional<String> entitlementType;
    public final Optional<String> contractId;
    public final Optional<ImmutableList<String>> policyIds;
    public final Optional<String> benefitTierId;
    public final Optional<String> benefitId;

    /**
     * Both public parse overloads open a trace, delegate to parseInternal, and close the trace in
     * finally, so the trace is ended even on failure.
     */
    public static class Parser extends JacksonJsonParserBase<Entitlements> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public Entitlements parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace label distinguishes tree parsing (ParseTree) from streaming parsing
            // (Parse).
            final Object traceContext = serviceTypesProxy.beginTrace("Entitlements:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Override
        @Nonnull
        public Entitlements parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
        JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceContext = serviceTypesProxy.beginTrace("Entitlements:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Nonnull
        private Entitlements parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
        JsonContractException {
            // A non-object node, such as an array or a string, is rejected before any field is
            // examined.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Entitlements");
            final Builder builder = new Builder();
            // Keys are taken from the node in its own iteration order. Keys other than the five
            // known ones fall through to default and are ignored.
            for (final Iterator<String> fieldNamesIter = jsonNode.fieldNames(); fieldNamesIter.hasNext();) {
                final String fieldName = fieldNamesIter.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                  switch (fieldName){
                    case "entitlementType":
                        // A JSON null is checked before the string parser runs. For example,
                        // {"entitlementType": null, "contractId": "c1"} gives an absent
                        // entitlementType and a contractId of "c1".
                        builder.entitlementType = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "contractId":
                        builder.contractId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "policyIds":
                        // A JSON array of strings becomes an ImmutableList. Null for the whole
                        // field gives an absent policyIds, and an empty array gives a present
                        // empty list.
                        builder.policyIds = fieldNode.isNull() ? null : mpolicyIdListParser.parse(fieldNode);
                        break;
                    case "benefitTierId":
                        builder.benefitTierId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "benefitId":
                        builder.benefitId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException ex) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing Entitlements so we may drop this from "
                            + "the response (if field was required). Will try to continue " + "parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Entitlements parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
        JsonContractException {
            final Builder builder = new Builder();
            // Streaming parsing requires the parser to sit on START_OBJECT when this is called,
            // which a caller that has just read a FIELD_NAME must arrange by advancing first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            while (true) {
                token = jp.nextToken();
                // The loop stops once isInsideObject rejects the token, so only this object's own
                // tokens are consumed here.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Tokens other than FIELD_NAME at this level are passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // This moves to the value token. Sub-parsers are handed the parser positioned on
                // the value itself, not on its name.
                jp.nextToken();
                JsonToken currentToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "entitlementType":
                        builder.entitlementType = currentToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "contractId":
                        builder.contractId = currentToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "policyIds":
                        // Because fields are assigned as they appear in the stream, a duplicate
                        // "policyIds" key replaces the earlier list.
                        builder.policyIds = currentToken != JsonToken.VALUE_NULL ? mpolicyIdListParser.parse(jp) : null;
                        break;
                    case "benefitTierId":
                        builder.benefitTierId = currentToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "benefitId":
                        builder.benefitId = currentToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    default:
                        // For an unknown key such as {"extra": {"a": 1}}, the nested object is
                        // skipped whole, and the next nextToken call lands after its END_OBJECT.
                        jp.skipChildren();
                        break;
                    }

                } catch (JsonContractException ex) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing Entitlements so we may drop this from "
                            + "the response (if field was required). Will try to continue " + "parsing.");
                }
            }
            return builder.build();
        }

        /**
         * The list parser reuses the shared StringParser for each element, so every policy id goes
         * through the same string rules as the scalar fields.
         */
        private final ListParser<String> mpolicyIdListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    /**
     * The public mutable fields let both parse paths, or other code, fill values in any order
     * before calling build.
     */
    public static class Builder {
        public String entitlementType;
        public String contractId;
        public ImmutableList<String> policyIds;
        public String benefitTierId;
        public String benefitId;

        public Entitlements build() {
            return new Entitlements(this);
        }
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
          return true;
        } else if (!(obj instanceof Entitlements)) {
          return false;
        }
        final Entitlements that = (Entitlements) obj;
        // All five Optionals must match. Absent equals absent, and lists are compared by
        // ImmutableList equality, which is element by element and in order.
        return Objects.equal(entitlementType, that.entitlementType) &&
               Objects.equal(contractId, that.contractId) &&
               Objects.equal(policyIds, that.policyIds) &&
               Objects.equal(benefitTierId, that.benefitTierId) &&
               Objects.equal(benefitId, that.benefitId);
    }

    @Override
    public int hashCode() {
        // The same five fields as equals, so equal instances hash equally.
        return Objects.hashCode(entitlementType, contractId, policyIds, benefitTierId, benefitId);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
              .add("entitlementType", entitlementType)
              .add("contractId", contractId)
              .add("policyIds", policyIds)
              .add("benefitTierId", benefitTierId)
              .add("benefitId", benefitId)
              .toString();
    }
}
