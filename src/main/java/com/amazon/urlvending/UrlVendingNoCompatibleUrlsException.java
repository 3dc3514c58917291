/*
 * Declares an exception type under UrlVendingFaultException that carries no fields beyond its
 * superclass and can be rebuilt from JSON with a "message" string and a "debInfo" map of string
 * keys to DebStep lists. Parser has two entry points, one for a JsonNode tree and one for a
 * streaming JsonParser, and each opens a ServiceTypesProxy trace, routes recognised field values
 * into a Builder, then calls build. Unrecognised fields are ignored, and a field that fails its
 * contract is logged and skipped rather than aborting the parse.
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

public class UrlVendingNoCompatibleUrlsException extends UrlVendingFaultException {
    /**
     * Private; Builder.build is the only shown caller, and the builder goes straight to the
     * superclass constructor.
     */
    private UrlVendingNoCompatibleUrlsException(@Nonnull final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        // Rejects anything that is not this type or a subclass before deferring to the superclass,
        // so instances of other fault exceptions never compare equal to this one.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof UrlVendingNoCompatibleUrlsException)) {
            return false;
        }
        final UrlVendingNoCompatibleUrlsException that = (UrlVendingNoCompatibleUrlsException) obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The superclass hash is wrapped in a one-element varargs array, yielding 31 + h; with h =
        // 5 the result is 36. Hashing stays consistent with equals because both rest on the
        // superclass.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // The helper gets no fields, so the output is just the simple class name and {}, such as
        // UrlVendingNoCompatibleUrlsException{}.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    /**
     * Handles parsing raw JSON into {@link UrlVendingNoCompatibleUrlsException} objects.
     */
    public static class Parser extends JacksonJsonParserBase<UrlVendingNoCompatibleUrlsException> {
        /**
         * Maps each debInfo key to a list whose elements are parsed by DebStep.Parser using the
         * constructor's ObjectMapper.
         */
        private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mDebInfoMapParser =
                MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public UrlVendingNoCompatibleUrlsException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("UrlVendingNoCompatibleUrlsException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Runs even if parseInternal throws, so the trace opened above is always closed.
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public UrlVendingNoCompatibleUrlsException parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("UrlVendingNoCompatibleUrlsException:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private UrlVendingNoCompatibleUrlsException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Fails before building anything if the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(node, "UrlVendingNoCompatibleUrlsException");
            final Builder builder = new Builder();
            Iterator<String> fields = node.fieldNames();
            while (fields.hasNext()) {
                final String field = fields.next();
                final JsonNode fieldNode = node.get(field);
                try {
                    // A field name that matches no case leaves the try untouched and is ignored.
                    switch (field) {
                        case "message":
                            builder.message = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            continue;
                        case "debInfo":
                            // A JSON null stores null directly; any other value must satisfy the
                            // map parser, or the catch below reports it.
                            builder.debInfo = fieldNode.isNull() ? null : mDebInfoMapParser.parse(fieldNode);
                            continue;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, field
                        + " failed to parse when parsing UrlVendingNoCompatibleUrlsException so we may drop this from the response (if field was "
                        + "required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private UrlVendingNoCompatibleUrlsException parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The stream has to be positioned on the object's opening token before this call.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                // Skips any token that is not a field name.
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String field = jp.getCurrentName();
                // Advances from the field name to its value token, which the null check and the
                // field parsers both read.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();
                try {
                    switch (field) {
                        case "message":
                            builder.message = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            // Because continue applies to the enclosing for loop, the skipChildren
                            // call below runs only for unmatched names.
                            continue;
                        case "debInfo":
                            builder.debInfo = fieldToken == JsonToken.VALUE_NULL ? null : mDebInfoMapParser.parse(jp);
                            continue;
                    }
                    // Jumps over a nested object or array belonging to an unknown field, so its
                    // inner field names are not mistaken for this object's fields; scalars need no
                    // skipping.
                    jp.skipChildren();
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, field
                        + " failed to parse when parsing UrlVendingNoCompatibleUrlsException so we may drop this from the response (if field was "
                        + "required). Will try to continue parsing.");
                }
            }
            // An object with no recognised fields still produces an exception with nothing set by
            // the parser.
            return builder.build();
        }
    }

    /**
     * Builder class for {@link UrlVendingNoCompatibleUrlsException}
     */
    public static class Builder extends UrlVendingFaultException.Builder {

        /**
         * Narrows the superclass builder's return type so callers get this exact exception class.
         */
        @Override
        public UrlVendingNoCompatibleUrlsException build() {
            return new UrlVendingNoCompatibleUrlsException(this);
        }
    }
}
