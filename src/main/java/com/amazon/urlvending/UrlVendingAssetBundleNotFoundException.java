/*
 * Represents the asset-bundle-not-found error returned by URL vending as an immutable value with
 * an optional message and an optional debInfo map, and reads it from JSON. The nested Parser has
 * two entry points, one for a JsonNode tree and one for a streaming JsonParser. Each wraps its
 * work in a ServiceTypesProxy trace and hands off to a matching parseInternal. Both fill a Builder
 * one field at a time and log per-field contract failures instead of aborting, then call build,
 * which passes the builder to the shared base constructor.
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

public class UrlVendingAssetBundleNotFoundException extends UrlVendingBaseException {

    private UrlVendingAssetBundleNotFoundException(@Nonnull final UrlVendingAssetBundleNotFoundException.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
             return true;
        }

        // Requiring this class keeps an instance from equaling a sibling type such as
        // UrlVendingDeniedException that holds the same message and debInfo. Once the type
        // matches, the base comparison of those two fields decides.
        if (!(object instanceof UrlVendingAssetBundleNotFoundException)) {
             return false;
        }

        final UrlVendingAssetBundleNotFoundException that = (UrlVendingAssetBundleNotFoundException)object;
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode over a single value gives 31 plus that value, so a base hash of
        // 10 becomes 41. Equal objects still hash alike because their base hashes match.
        final int superHash = super.hashCode();
        return Objects.hashCode(superHash);
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the result is only the simple class name with
        // empty braces: UrlVendingAssetBundleNotFoundException{}.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<UrlVendingAssetBundleNotFoundException> {
        @Nonnull private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        @Nonnull private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Built once and reused. It maps string keys to lists of DebStep, and each step is
            // read by a DebStep.Parser that shares this ObjectMapper.
            mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public UrlVendingAssetBundleNotFoundException parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle from beginTrace goes to endTrace in the finally block, so the trace
            // closes whether parsing returns or throws. The ParseTree label keeps this path apart
            // from the streaming one.
            final Object id = proxy.beginTrace("UrlVendingAssetBundleNotFoundException:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(id);
            }
        }

        @Override
        @Nonnull
        public UrlVendingAssetBundleNotFoundException parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object id = proxy.beginTrace("UrlVendingAssetBundleNotFoundException:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(id);
            }
        }

        @Nonnull
        private UrlVendingAssetBundleNotFoundException parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
        JsonParsingUtils.throwIfNotObject(json, "UrlVendingAssetBundleNotFoundException");
            final UrlVendingAssetBundleNotFoundException.Builder builder = new UrlVendingAssetBundleNotFoundException.Builder();
            final Iterator<String> fields = json.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode fieldVal = json.get(fieldName);
                try {
                    switch (fieldName) {
                    case "debInfo":
                        // A JSON null leaves the builder field null, which the base constructor
                        // turns into an absent Optional, the same result as omitting the key.
                        builder.debInfo = (fieldVal.isNull() ? null : mDebInfoMapParser.parse(fieldVal));
                        break;

                    case "message":
                        builder.message = (fieldVal.isNull() ? null : mStringParser.parse(fieldVal));
                        break;

                    default:
                        break;
                    }
                } catch (final JsonContractException ex) {
                     // A contract failure drops only this field. It is reported to the proxy, the
                     // builder field stays null, and the loop goes on to the next name.
                     ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing UrlVendingAssetBundleNotFoundException so we may drop this from the response (if field was required). " + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private UrlVendingAssetBundleNotFoundException parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final UrlVendingAssetBundleNotFoundException.Builder builder = new UrlVendingAssetBundleNotFoundException.Builder();
            // Precondition: the parser must already be on the object's START_OBJECT token; each
            // nextToken call below then walks its contents.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            while (true) {
                final JsonToken token = jp.nextToken();

                // The loop stops at the first token that JsonValidator.isInsideObject rejects.
                // Accepted tokens that are not field names are passed over.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    jp.nextToken();
                    final JsonToken fieldVal = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "debInfo":
                            // If a key occurs twice, the later value replaces the earlier one; if
                            // the later value fails to parse, the earlier one stays.
                            builder.debInfo = (fieldVal == JsonToken.VALUE_NULL ? null : mDebInfoMapParser.parse(jp));
                            break;

                        case "message":
                            builder.message = (fieldVal == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;

                        default:
                            // For an unknown field, skipChildren steps over a nested object or
                            // array and does nothing for a scalar, so the next token read is the
                            // following field name.
                            jp.skipChildren();
                            break;
                        }
                    } catch (final JsonContractException ex) {
                         // If the failing value's start token is still current, this steps over
                         // its contents so they are not read as fields of this object.
                         jp.skipChildren();
                         ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing UrlVendingAssetBundleNotFoundException so we may drop this from the response (if field was required). " + "Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    public static class Builder extends UrlVendingBaseException.Builder {

         /**
          * Any field still null here becomes an absent Optional in the built exception.
          */
         public UrlVendingAssetBundleNotFoundException build() {
             return new UrlVendingAssetBundleNotFoundException(this);
        }
    }
}
