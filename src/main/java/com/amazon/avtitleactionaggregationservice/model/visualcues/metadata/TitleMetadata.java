/*
 * Holds the optional access-messaging list of a title's metadata and reads it from JSON through a
 * nested Parser. Parser has two entry points, one for an already-built JsonNode tree and one for a
 * streaming JsonParser. Each wraps a private parseInternal in a trace span, and both fill a
 * Builder whose field the private constructor wraps in Optional. Only the "accessMessaging" key is
 * read, and it is handed to a ListParser of MessageContext elements; other keys are passed over. A
 * JsonContractException while reading the list is logged and parsing goes on, so a bad list gives
 * an absent value rather than a failed parse.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.metadata;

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

public class TitleMetadata {
    /**
     * Absent when the key was missing, was JSON null, or failed to parse; the three cases cannot
     * be told apart afterwards.
     */
    public final Optional<ImmutableList<MessageContext>> accessMessaging;

    private TitleMetadata(Builder builder) {
        // fromNullable turns the builder's null into absent, so a Builder with nothing set builds
        // an instance whose field is absent, never null.
        this.accessMessaging = Optional.fromNullable(builder.accessMessaging);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TitleMetadata)) {
            return false;
        }

        final TitleMetadata rhs = (TitleMetadata) obj;

        // Two instances are equal when both lists are absent, or both are present and equal by the
        // list's own equals; hashCode below uses the same single field so the two stay consistent.
        return Objects.equal(this.accessMessaging, rhs.accessMessaging);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.accessMessaging);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("accessMessaging", this.accessMessaging)
                .toString();
    }

    public static class Builder {
        /**
         * Left null unless set, and a null here becomes an absent Optional in the built instance.
         */
        public ImmutableList<MessageContext> accessMessaging;

        public TitleMetadata build() {
            return new TitleMetadata(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<TitleMetadata> {

        private final ListParser<MessageContext> mAccessMessagingParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Built once per Parser and reused for every parse call, wrapping a
            // MessageContext.Parser that shares the same ObjectMapper.
            this.mAccessMessagingParser = ListParser.newParser(new MessageContext.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public TitleMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {


            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object trace = tracer.beginTrace("TitleMetadata:ParseTree");

            try {
                return this.parseInternal(node);
            } finally {
                // endTrace sits in finally so the span opened above is closed even when
                // parseInternal throws an IOException or JsonContractException.
                tracer.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public TitleMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object trace = tracer.beginTrace("TitleMetadata:Parse");

            try {
                return this.parseInternal(parser);
            } finally {
                tracer.endTrace(trace);
            }
        }

        @Nonnull
        private TitleMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Fails before the builder is created when the node is not a JSON object, so the loop
            // below can rely on fieldNames.
            JsonParsingUtils.throwIfNotObject(node, "TitleMetadata");

            final TitleMetadata.Builder builder = new TitleMetadata.Builder();
            for(Iterator<String> fieldNamesIterator = node.fieldNames(); fieldNamesIterator.hasNext(); ) {
                final String fieldName = fieldNamesIterator.next();
                final JsonNode fieldValue = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "accessMessaging":
                            // A JSON null leaves the field null without calling the list parser,
                            // which yields an absent Optional.
                            builder.accessMessaging = fieldValue.isNull() ? null : this.mAccessMessagingParser.parse(fieldValue);
                            break;
                        default:
                            // Unknown keys jump straight to the next field name; nothing needs
                            // skipping because the tree is already fully built.
                            continue;
                    }
                } catch (JsonContractException e) {
                    // Only contract errors are caught here: the field keeps whatever it already
                    // held, and the loop moves on to the next key, while an IOException still
                    // propagates.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TitleMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private TitleMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final TitleMetadata.Builder builder = new TitleMetadata.Builder();

            // Precondition: the caller must leave the parser on this object's START_OBJECT token,
            // which checkEqual compares with the current token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (;;) {
                final JsonToken nextToken = parser.nextToken();
                if (! JsonValidator.isInsideObject(nextToken)) {
                    break;
                }

                // Only a field name starts a member, so any other token inside the object is
                // passed over.
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances onto the value so that both the null check and the list parser see the
                // value's first token.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "accessMessaging":
                            // Each occurrence of the key overwrites the builder, so with a
                            // repeated key the last one wins, and a later null clears an earlier
                            // list.
                            builder.accessMessaging = valueToken == JsonToken.VALUE_NULL ? null : this.mAccessMessagingParser.parse(parser);
                            break;
                        default:
                            // skipChildren moves past a nested object or array value to its
                            // matching end token; without it, nested field names would be read as
                            // members of this object. For a scalar value it does nothing.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TitleMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
