/*
 * Holds one optional piece of PIN usage data and builds it from JSON. Each of the two Parser entry
 * points opens a ServiceTypesProxy trace and then hands off to a matching private walker: one
 * walks a JsonNode tree, the other a streaming JsonParser. Each walker fills a mutable Builder as
 * it meets the legacyUsages key and calls build() once at the end. The nested value is parsed by a
 * child parser that is created once per Parser and reused on every call.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

public class IntlPinInfoMetadata {

    // Fields
    public final Optional<IntlPinInfoLegacyUsages> legacyUsages;


    // Constructor and related classes

    private IntlPinInfoMetadata(Builder builder) {
        // Any case that leaves the builder field null ends up as Optional.absent() here: a missing
        // key, a JSON null, or a nested parse that failed and was reported.
        legacyUsages = Optional.fromNullable(builder.legacyUsages);
    }

    public static class Builder {
        public IntlPinInfoLegacyUsages legacyUsages;

        public IntlPinInfoMetadata build() {
            return new IntlPinInfoMetadata(this);
        }
    }


    // Object implementations

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof IntlPinInfoMetadata)) return false;
        final IntlPinInfoMetadata obj = (IntlPinInfoMetadata)o;
         return Objects.equal(legacyUsages, obj.legacyUsages);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(legacyUsages);
    }

    @Override
    public String toString() {
         return MoreObjects.toStringHelper(this)
                            .add("legacyUsages", legacyUsages)
                            .toString();
    }


    // Parsers

    /**
     * Parses IntlPinInfoMetadata fields, skipping unknown fields.
     */
    public static class Parser extends JacksonJsonParserBase<IntlPinInfoMetadata> {

        private final IntlPinInfoLegacyUsages.Parser mIntlPinInfoLegacyUsagesParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The child parser gets the same ObjectMapper and lives as long as this Parser, so
            // repeated parses of the nested field share one instance.
            mIntlPinInfoLegacyUsagesParser = new IntlPinInfoLegacyUsages.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public IntlPinInfoMetadata parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws, so every beginTrace here
            // is paired with one endTrace.
            final Object refMarker = proxy.beginTrace(IntlPinInfoMetadata.class.getSimpleName() + ":ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(refMarker);
            }
        }

        @Nonnull
        @Override
        public IntlPinInfoMetadata parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object refMarker = proxy.beginTrace(IntlPinInfoMetadata.class.getSimpleName() + ":Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(refMarker);
            }
        }

        // Tree-based parse implementation
        @Nonnull
        private IntlPinInfoMetadata parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {

            // On a Jackson node that is not an object, fieldNames() returns an empty iterator, so
            // without this check an array or scalar would quietly produce an instance with every
            // field empty.
            JsonParsingUtils.throwIfNotObject(node, IntlPinInfoMetadata.class.getSimpleName());

            final Builder builder = new Builder();
            final Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldNode = node.get(fieldName);

                switch (fieldName) {

                    case "legacyUsages":
                        try {
                            // A JSON null is stored as null without calling the child parser. If
                            // the child throws JsonContractException, it is reported below and
                            // legacyUsages stays null. IOException is not caught and aborts the
                            // whole parse.
                            builder.legacyUsages = fieldNode.isNull() ? null : mIntlPinInfoLegacyUsagesParser.parse(fieldNode);
                        } catch (final JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + IntlPinInfoMetadata.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    default:
                        // Unknown keys are ignored; the tree is already fully read, so nothing
                        // needs skipping.
                        break;
                    }
            }

            return builder.build();
        }

        // Stream-based parse implementation
        @Nonnull
        private IntlPinInfoMetadata parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must leave jp on this object's START_OBJECT token; the first nextToken in
            // the loop moves past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT,
                    jp.getCurrentToken(),
                    jp);

            do {
                final JsonToken token = jp.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();

                    // Moves from the FIELD_NAME token to its value, so the child parser or
                    // skipChildren sees the value as the current token.
                    jp.nextToken();
                    final JsonToken value = jp.getCurrentToken();
                    switch (fieldName) {
                        case "legacyUsages":
                            try {
                                builder.legacyUsages = value == JsonToken.VALUE_NULL ? null : mIntlPinInfoLegacyUsagesParser.parse(jp);
                            } catch (final JsonContractException e) {
                                // If the current token still opens an object or array,
                                // skipChildren moves to its matching end; on a scalar it does
                                // nothing. Either way the loop can go on to the next key.
                                jp.skipChildren();
                                ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + IntlPinInfoMetadata.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                            }
                            break;

                        default:
                            // Skipping the whole value of an unknown key keeps its inner
                            // FIELD_NAME tokens from being read as keys of this object. For
                            // example, in {"x":{"legacyUsages":null}}, the inner legacyUsages is
                            // never seen.
                            jp.skipChildren();
                    }

                }
            } while (true);

            // The loop ends at the first token that JsonValidator.isInsideObject rejects; a key
            // never seen leaves legacyUsages absent.
            return builder.build();
        }
    }

}
