/*
 * Top-level metadata for a PlayReady license response, holding one optional list of per-license
 * metadata. Its Parser reads the "licenses" field from either a JsonNode tree or a streaming
 * JsonParser. It hands the value to a ListParser built around PlayReadyLicenseMetadata.Parser, so
 * each element object is read by that class's own parser. Both paths fill a Builder, and build()
 * turns a null list into an absent Optional. Other fields are ignored, and a contract failure is
 * logged rather than thrown.
 */
package com.amazon.atvplaybackresource.playready;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

/**
 * An object containing top level metadata for a PlayReady license response
 */
public class PlayReadyResponseMetadata {
    /** Metadata for each license returned. */
    public final Optional<ImmutableList<PlayReadyLicenseMetadata>> licenses;

    /**
     * Only reachable through Builder.build. A missing, null or failed "licenses" field gives
     * Optional.absent(), not an empty list, so absent and empty are separate states.
     */
    private PlayReadyResponseMetadata(final Builder builder) {
        this.licenses = Optional.fromNullable(builder.licenses);
    }

    /**
     * Two instances are equal when their licenses Optionals are equal; for present lists that
     * means equal elements in the same order.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof PlayReadyResponseMetadata)) {
            return false;
        }

        PlayReadyResponseMetadata rhs = (PlayReadyResponseMetadata) object;
        return Objects.equal(licenses, rhs.licenses);
    }

    /**
     * Hashes the single field that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            licenses
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("licenses", licenses)
            .toString();
    }

    /**
     * The parsers set licenses directly; leaving it null yields an absent list after build().
     */
    public static class Builder {
        public ImmutableList<PlayReadyLicenseMetadata> licenses;

        public PlayReadyResponseMetadata build() {
            return new PlayReadyResponseMetadata(this);
        }
    }

    /**
     * Parses the response wrapper. The list parser and its element parser are created once per
     * Parser instance and shared by every call.
     */
    public static class Parser extends JacksonJsonParserBase<PlayReadyResponseMetadata> {
        private final ListParser<PlayReadyLicenseMetadata> mPlayReadyLicenseMetadataListParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // The element parser is given this parser's ObjectMapper.
            this.mPlayReadyLicenseMetadataListParser = ListParser.newParser(new PlayReadyLicenseMetadata.Parser(objectMapper));
        }

        /**
         * Tree entry point, traced as "PlayReadyResponseMetadata:ParseTree". The trace is ended in
         * finally even when parsing throws.
         */
        @Override
        public @Nonnull PlayReadyResponseMetadata parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTreeStopwatch = proxy.beginTrace("PlayReadyResponseMetadata:ParseTree");
            try {
                final PlayReadyResponseMetadata parsedEntity = parseInternal(node);
                return parsedEntity;
            } finally {
                proxy.endTrace(parseTreeStopwatch);
            }
        }

        /**
         * Streaming entry point, traced as "PlayReadyResponseMetadata:Parse". jp must already be
         * on the START_OBJECT token of the response object.
         */
        @Override
        public @Nonnull PlayReadyResponseMetadata parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseStopwatch = proxy.beginTrace("PlayReadyResponseMetadata:Parse");
            try {
                final PlayReadyResponseMetadata parsedEntity = parseInternal(jp);
                return parsedEntity;
            } finally {
                proxy.endTrace(parseStopwatch);
            }
        }

        private @Nonnull PlayReadyResponseMetadata parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A non-object node fails the whole parse here instead of producing an empty result.
            JsonParsingUtils.throwIfNotObject(node, "PlayReadyResponseMetadata");
            final Builder builder = new Builder();

            final Iterator<String> nodeIterator = node.fieldNames();
            while (nodeIterator.hasNext()) {
                final String fieldName = nodeIterator.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "licenses":
                            // A JSON null is kept as null, so {"licenses": null} and {} both yield
                            // an absent list.
                            builder.licenses = fieldNode.isNull() ? null : this.mPlayReadyLicenseMetadataListParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // If a JsonContractException escapes the list parser, the whole licenses value
                    // is dropped and logged. The assignment never runs, so no partial list is
                    // kept.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PlayReadyResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        private @Nonnull PlayReadyResponseMetadata parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Fails unless the parser is already positioned on START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Moves from the field name onto its value, so the list parser starts at the
                // value's first token.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "licenses":
                            // A repeated "licenses" field is parsed again, and the later list
                            // replaces the earlier one.
                            builder.licenses = fieldToken == JsonToken.VALUE_NULL ? null : this.mPlayReadyLicenseMetadataListParser.parse(jp);
                            break;
                        default:
                            // Skips a nested unknown value whole, so its inner tokens are not
                            // taken as fields of this object.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // If the parser is still on the failed value's opening token, this skips the
                    // rest of that value so the loop continues at the next field.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PlayReadyResponseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns a result even when every field failed; in that case licenses is absent.
            return builder.build();
        }
    }
}
