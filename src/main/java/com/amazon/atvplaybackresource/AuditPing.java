/*
 * Holds an ad reporting agency name and a URL, both as Optional strings, parsed from a JSON
 * object. The nested Parser accepts either a Jackson tree node or a streaming JsonParser. It fills
 * a public Builder field by field and finishes with build. Unknown names are ignored. A field that
 * fails its contract is reported and left absent, and the remaining fields are still read.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class AuditPing
{
    public final Optional<String> adReportingAgency;

    public final Optional<String> url;

    /*
     * Internal Constructor
     */
    private AuditPing(@Nonnull final Builder builder) {
        // A null builder field, whether never set or set from JSON null, becomes
        // Optional.absent().
        adReportingAgency = Optional.fromNullable(builder.adReportingAgency);
        url = Optional.fromNullable(builder.url);
    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof AuditPing)) {
            return false;
        }

        final AuditPing rhs = (AuditPing) obj;
        // Two pings are equal when both Optionals match, and absent equals absent, so {"url":
        // null} and {} parse to equal objects.
        return (Objects.equal(adReportingAgency, rhs.adReportingAgency) &&
                Objects.equal(url, rhs.url));
    }

    public int hashCode() {
        return Objects.hashCode(adReportingAgency,
                url);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("adReportingAgency", adReportingAgency)
                .add("url", url)
                .toString();
    }

    /**
     * The parser assigns these fields directly; build does not reset them, so the builder can be
     * reused and later assignments overwrite earlier ones.
     */
    public static class Builder {
        public String adReportingAgency;

        public String url;

        public AuditPing build() {
            return new AuditPing(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<AuditPing>
    {
        private final SimpleParsers.StringParser mstringTargetParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // A single shared StringParser serves both fields.
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public AuditPing parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("AuditPing:ParseTree");

            // The trace opened above is closed in finally, so it ends whether parsing returns or
            // throws.
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(context);
            }
        }

        @Override
        @Nonnull
        public AuditPing parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("AuditPing:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(context);
            }
        }

        @Nonnull
        private AuditPing parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {

            // Throws when the node is not a JSON object, before any builder work.
            JsonParsingUtils.throwIfNotObject(jsonNode, "AuditPing");
            Builder builder = new Builder();

            for(Iterator<String> it = jsonNode.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);

                try {
                    // No default case, so any other name is silently skipped.
                    switch(fieldName) {
                        case "adReportingAgency":
                            builder.adReportingAgency = fieldValue.isNull() ? null : mstringTargetParser.parse(fieldValue);
                            break;
                        case "url":
                            builder.url = fieldValue.isNull() ? null : mstringTargetParser.parse(fieldValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logs the contract failure and keeps looping; the field that failed stays at
                    // its previous value, null unless an earlier entry set it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                            "parsing AuditPing so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private AuditPing parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // Requires the parser to already be on this object's START_OBJECT token, which the
            // caller must arrange.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Each pass advances one token, and the loop ends at the token that closes this
            // object.
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    jsonParser.nextToken(); // move past the field name to the value
                    final JsonToken fieldToken = jsonParser.getCurrentToken();

                    try {
                        switch(fieldName) {
                            case "adReportingAgency":
                                builder.adReportingAgency = fieldToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(jsonParser);
                                // continue restarts the for loop directly, bypassing the
                                // unknown-field skip; a repeated name lets its last value win.
                                continue;
                            case "url":
                                builder.url = fieldToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(jsonParser);
                                continue;
                            default:
                                break;
                        }

                        jsonParser.skipChildren(); // Skip the value of an unknown field
                    } catch (final JsonContractException e) {
                        // Skips the value only if the parser is still on an object or array start,
                        // which lets the loop resume at the next field name after a failure.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                                "parsing AuditPing so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Any field not seen, or not parsed, becomes absent.
            return builder.build();
        }

    }

}
