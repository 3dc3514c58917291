/*
 * Models the PRSLowerTierPlanConcurrencyException error, a kind of PRSRightsAndPoliciesException,
 * and builds it from JSON. Parser accepts a Jackson tree or a streaming JsonParser, traces each
 * parse through ServiceTypesProxy, and copies the type, errorCode, downstreamReason and message
 * fields into a new Builder, whose build makes the exception. A field that fails its contract is
 * logged and left unset while parsing continues. Equality and hashing defer to the parent, because
 * this class holds no fields of its own.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PRSLowerTierPlanConcurrencyException extends PRSRightsAndPoliciesException {
    private PRSLowerTierPlanConcurrencyException(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        // An identity check comes first. A null or a different type fails the instanceof test, and
        // the final word belongs to the parent equals.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof PRSLowerTierPlanConcurrencyException)) {
            return false;
        }
        final PRSLowerTierPlanConcurrencyException that = (PRSLowerTierPlanConcurrencyException)obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // Prints only the simple class name with empty braces,
        // PRSLowerTierPlanConcurrencyException{}, and no inherited field values.
        return MoreObjects.toStringHelper(this).toString();
    }

    public static class Parser extends JacksonJsonParserBase<PRSLowerTierPlanConcurrencyException> {
        private final SimpleParsers.StringParser stringTargetParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser errorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public PRSLowerTierPlanConcurrencyException parse(@Nonnull final JsonNode parseTree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace name tells tree parses (ParseTree) from streaming parses (Parse). The
            // finally block closes the trace whether parseInternal returns or throws.
            final Object token = serviceTypesProxy.beginTrace("PRSLowerTierPlanConcurrencyException:ParseTree");
            try {
                return parseInternal(parseTree);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public PRSLowerTierPlanConcurrencyException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PRSLowerTierPlanConcurrencyException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private PRSLowerTierPlanConcurrencyException parseInternal(@Nonnull final JsonNode parseTree) throws IOException, JsonContractException {
            // The tree must be a JSON object before any field is read; the type name is passed for
            // the error text.
            JsonParsingUtils.throwIfNotObject(parseTree, "PRSLowerTierPlanConcurrencyException");
            final PRSLowerTierPlanConcurrencyException.Builder builder = new Builder();

            final Iterator<String> i = parseTree.fieldNames();
            while (i.hasNext()) {
                final String fieldName = i.next();
                final JsonNode value = parseTree.get(fieldName);
                try {
                    // This switch has no default, so unrecognised names are ignored. Each case
                    // checks for JSON null first, so null clears the field instead of reaching the
                    // string parser.
                    switch(fieldName) {
                        case "type":
                            builder.type = value.isNull() ? null : stringTargetParser.parse(value);
                            break;
                        case "errorCode":
                            builder.errorCode = value.isNull() ? null : stringTargetParser.parse(value);
                            break;
                        case "downstreamReason":
                            builder.downstreamReason = value.isNull() ? null : stringTargetParser.parse(value);
                            break;
                        case "message":
                            builder.message = value.isNull() ? null : errorMessageParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Contract failures stay local to one field: the error is reported, that
                    // builder field keeps its earlier value, and the remaining fields are still
                    // read.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PRSLowerTierPlanConcurrencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private PRSLowerTierPlanConcurrencyException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final PRSLowerTierPlanConcurrencyException.Builder builder = new Builder();

            // A precondition: the parser must already sit on START_OBJECT, because the loop below
            // begins by advancing past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token and stops when isInsideObject rejects it. Only
            // FIELD_NAME tokens are acted on.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the name to its value, so the null test and the field parser both
                    // see the value token.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "type":
                                // A name that appears twice overwrites the earlier value, so the
                                // last occurrence wins.
                                builder.type = token == JsonToken.VALUE_NULL ? null : stringTargetParser.parse(parser);
                                break;
                            case "errorCode":
                                builder.errorCode = token == JsonToken.VALUE_NULL ? null : stringTargetParser.parse(parser);
                                break;
                            case "downstreamReason":
                                builder.downstreamReason = token == JsonToken.VALUE_NULL ? null : stringTargetParser.parse(parser);
                                break;
                            case "message":
                                builder.message = token == JsonToken.VALUE_NULL ? null : errorMessageParser.parse(parser);
                                break;
                            default:
                                // For an unknown field holding an object or array, skipChildren
                                // moves to its matching end token so its inner names are not
                                // mistaken for fields of this object.
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException ex) {
                        // Before the failure is logged, any remaining children of the bad value
                        // are skipped, so the loop stays aligned on this object's fields.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PRSLowerTierPlanConcurrencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * Adds no fields; it only narrows build, so callers that fill the inherited type, errorCode,
     * downstreamReason and message fields get this exception type back.
     */
    public static class Builder extends PRSRightsAndPoliciesException.Builder {
        @Override
        public PRSLowerTierPlanConcurrencyException build() {
            return new PRSLowerTierPlanConcurrencyException(this);
        }
    }
}
