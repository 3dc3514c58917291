/*
 * Wraps an optional list of ContentGroup values decoded from JSON. Its Parser accepts a JsonNode
 * tree or a streaming JsonParser, hands the contentGroups value to a ListParser built around
 * ContentGroup.Parser, and builds an immutable value from a Builder. If the list fails with a
 * contract error, the error is logged and the list is left absent rather than failing the whole
 * object. No field is required, so {} parses to an instance without groups.
 */
package com.amazon.pv.liveexplore;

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
 * CardContentDataGroups entries.
 */
public class CardContentDataGroups {

    /**
     * Absent when the key is missing, when its value is JSON null, or when the list failed to
     * parse, so callers must check isPresent before reading it.
     */
    public final Optional<ImmutableList<ContentGroup>> contentGroups;

    private CardContentDataGroups(Builder builder) {
        this.contentGroups = Optional.fromNullable(builder.contentGroups);
    }


    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof CardContentDataGroups)) {
            return false;
        }

        CardContentDataGroups other = (CardContentDataGroups) object;

        // Compares the list Optionals, so equality depends on each ContentGroup's equals and on
        // element order, since ImmutableList equality is ordered.
        return Objects.equal(this.contentGroups, other.contentGroups);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.contentGroups);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("contentGroups", this.contentGroups)
            .toString();
    }

    /**
     * Parses from JSON the contents of {@link CardContentDataGroups}.
     */
    public static class Parser extends JacksonJsonParserBase<CardContentDataGroups> {
        /**
         * Wraps one ContentGroup.Parser, made with the same ObjectMapper, and reuses it for every
         * list this Parser reads.
         */
        private final ListParser<ContentGroup> mContentGroupListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mContentGroupListParser = ListParser.newParser(new ContentGroup.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public CardContentDataGroups parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Ended in the finally block so the trace closes even when parsing throws.
            Object traceId = serviceTypesProxy.beginTrace("CardContentDataGroups:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public CardContentDataGroups parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("CardContentDataGroups:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private CardContentDataGroups parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not an object before its field names are iterated.
            JsonParsingUtils.throwIfNotObject(node, "CardContentDataGroups");

            final Builder builder = new Builder();

            // Keys other than contentGroups are ignored; with a tree nothing needs to be skipped.
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                String fieldName = it.next();
                final JsonNode json = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "contentGroups":
                            // A JSON null stores null, giving Optional.absent after build.
                            builder.contentGroups = json.isNull() ? null : mContentGroupListParser.parse(json);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Catches only JsonContractException: a bad list is logged and contentGroups
                    // keeps its earlier value, normally null, so the caller gets an instance
                    // without groups, while an IOException still propagates.
                    ServiceTypesProxy
                        .getInstance()
                        .exception(
                            e,
                            fieldName + " failed to parse when parsing CardContentDataGroups so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing."
                        );
                }
            }

            return builder.build();
        }

        @Nonnull
        private CardContentDataGroups parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The stream must already be on this object's opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Loops until isInsideObject reports the end of this object; tokens that are not field
            // names are passed over by the check below.
            for (JsonToken branches = parser.nextToken(); JsonValidator.isInsideObject(branches); branches = parser.nextToken()) {
                if(branches != JsonToken.FIELD_NAME) {
                    continue;
                }

                String fieldName = parser.getCurrentName();
                // Moves from the key to its value so the null test and the list parser start on
                // the value's first token.
                parser.nextToken();
                JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "contentGroups":
                            // A repeated contentGroups key replaces the earlier list, since the
                            // builder field is reassigned.
                            builder.contentGroups = currentToken == JsonToken.VALUE_NULL ? null : mContentGroupListParser.parse(parser);
                            break;
                        default:
                            // skipChildren steps over a nested object or array under an unknown
                            // key; without it, in {"x":{"contentGroups":[]}} the inner key would
                            // be read as this object's own field.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy
                        .getInstance()
                        .exception(
                            e,
                            fieldName + " failed to parse when parsing CardContentDataGroups so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing."
                        );
                }
            }

            return builder.build();
        }
    }

    /**
     * Builder for {@link CardContentDataGroups}.
     */
    public static class Builder {
        /**
         * Left null when unset, which the constructor maps to Optional.absent.
         */
        public ImmutableList<ContentGroup> contentGroups;

        public CardContentDataGroups build() {
            return new CardContentDataGroups(this);
        }
    }
}
