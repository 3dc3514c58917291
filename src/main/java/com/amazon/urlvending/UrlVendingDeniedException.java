/*
 * Represents the URL vending denial error as an immutable value carrying an optional message and
 * an optional debInfo map, and reads it from JSON. Parser can take a parsed JsonNode or a
 * streaming JsonParser, and each public parse runs its parseInternal inside a ServiceTypesProxy
 * trace. Fields are gathered into a Builder, a bad field is logged and left unset while parsing
 * continues, and build hands the result to the base constructor.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class UrlVendingDeniedException extends UrlVendingBaseException {

    private UrlVendingDeniedException(@Nonnull final UrlVendingDeniedException.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
             return true;
        }

        // Checking for this exact type means a UrlVendingAssetBundleNotFoundException with
        // identical message and debInfo is never equal to this one. When the types match,
        // super.equals compares the two fields.
        if (!(object instanceof UrlVendingDeniedException)) {
             return false;
        }

        final UrlVendingDeniedException that = (UrlVendingDeniedException)object;
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // The base hash is wrapped once more by Objects.hashCode, giving 31 plus it; for example,
        // a base hash of -5 becomes 26. This stays consistent with equals.
        final int superHash = super.hashCode();
        return Objects.hashCode(superHash);
    }

    @Override
    public String toString() {
        // The helper gets no fields, so this prints only UrlVendingDeniedException{}, without the
        // message or debInfo.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<UrlVendingDeniedException> {
        @Nonnull private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        @Nonnull private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // A reusable parser for debInfo, keyed by strings, whose values are lists of DebStep
            // read through DebStep.Parser on the same ObjectMapper.
            mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public UrlVendingDeniedException parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally with the id from beginTrace, closing the ParseTree trace
            // even when parseInternal throws.
            final Object id = proxy.beginTrace("UrlVendingDeniedException:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(id);
            }
        }

        @Override
        @Nonnull
        public UrlVendingDeniedException parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object id = proxy.beginTrace("UrlVendingDeniedException:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(id);
            }
        }

        @Nonnull
        private UrlVendingDeniedException parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
        // Throws before any field is read if the node is not a JSON object.
        JsonParsingUtils.throwIfNotObject(json, "UrlVendingDeniedException");
            final UrlVendingDeniedException.Builder builder = new UrlVendingDeniedException.Builder();
            final Iterator<String> fields = json.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode fieldVal = json.get(fieldName);
                try {
                    switch (fieldName) {
                    case "debInfo":
                        // An explicit JSON null is treated like a missing key: the field stays
                        // null and later becomes an absent Optional.
                        builder.debInfo = (fieldVal.isNull() ? null : mDebInfoMapParser.parse(fieldVal));
                        break;

                    case "message":
                        builder.message = (fieldVal.isNull() ? null : mStringParser.parse(fieldVal));
                        break;

                    // Unrecognized field names are ignored.
                    default:
                        break;
                    }
                } catch (final JsonContractException ex) {
                     // Only the failing field is lost. The error goes to the proxy with the field
                     // name, and the remaining names are still parsed.
                     ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing UrlVendingDeniedException so we may drop this from the response (if field was required). " + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private UrlVendingDeniedException parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final UrlVendingDeniedException.Builder builder = new UrlVendingDeniedException.Builder();
            // The caller must leave the parser on START_OBJECT; otherwise checkEqual rejects it
            // before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            while (true) {
                final JsonToken token = jp.nextToken();

                // The loop ends once JsonValidator.isInsideObject rejects a token, and tokens
                // other than FIELD_NAME are ignored.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Advances from the field name to its value, which both the null check and the
                    // field parsers read.
                    jp.nextToken();
                    final JsonToken fieldVal = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "debInfo":
                            builder.debInfo = (fieldVal == JsonToken.VALUE_NULL ? null : mDebInfoMapParser.parse(jp));
                            break;

                        case "message":
                            builder.message = (fieldVal == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;

                        default:
                            // Steps over the whole value of an unknown field when it is an object
                            // or array, so its inner names are not taken as fields here.
                            jp.skipChildren();
                            break;
                        }
                    } catch (final JsonContractException ex) {
                         // Steps over a failed value whose start token is still current, then the
                         // failure is reported and the field stays unset.
                         jp.skipChildren();
                         ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing UrlVendingDeniedException so we may drop this from the response (if field was required). " + "Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    public static class Builder extends UrlVendingBaseException.Builder {

         /**
          * Each call makes a new exception from the builder's current fields; a field never set
          * yields an absent Optional.
          */
         public UrlVendingDeniedException build() {
             return new UrlVendingDeniedException(this);
        }
    }
}
