/*
 * Wraps an optional list of MatureContentEvent values and reads it from JSON as a tree or as a
 * token stream. The Parser hands the array to a ListParser built around a
 * MatureContentEvent.Parser, so reading one element drives the event parser for each entry of the
 * list. Parsed data goes through a mutable Builder into an immutable instance whose list is
 * wrapped in a Guava Optional. A missing key, a JSON null and a list that failed to parse all give
 * an absent value, and the failure is logged rather than thrown.
 */
package com.amazon.atvtransitiontimecodeservice;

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
 * Element containing the list of mature content events
 */


public class MatureContentElement {
    /** Gets the matureContentEvents value for this MatureContentElement. */
    public final Optional<ImmutableList<MatureContentEvent>> matureContentEvents;

    /**
     * A null builder list becomes Optional.absent(); the ImmutableList type keeps the stored
     * events from being changed through this object.
     */
    private MatureContentElement(@Nonnull final Builder builder) {
        matureContentEvents = Optional.fromNullable(builder.matureContentEvents);
    }


    /**
     * The public field accepts only an ImmutableList, so code that fills the builder by hand must
     * build one before assigning it.
     */
    public static class Builder {
        public ImmutableList<MatureContentEvent> matureContentEvents;
        public MatureContentElement build() {
            return new MatureContentElement(this);
        }
    }    @Override
    public boolean equals(final Object obj) {
        // Equality depends only on the wrapped list, and ImmutableList equality is
        // order-sensitive; two elements holding the same events in a different order are not
        // equal.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof MatureContentElement)) {
            return false;
        } else {
            final MatureContentElement peer = (MatureContentElement)obj;
            return Objects.equal(matureContentEvents, peer.matureContentEvents);
        }
    }

    /**
     * Uses the same single field as equals, keeping hash codes consistent with it.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(matureContentEvents);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("matureContentEvents", matureContentEvents)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<MatureContentElement> {

        // Parsers for member variables
        private final ListParser<MatureContentEvent> mMatureContentEventListParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // The list parser is created per Parser instance around a new
            // MatureContentEvent.Parser that shares this ObjectMapper. Constructing this parser
            // therefore also builds the event parser and the sub-parsers it creates.
            mMatureContentEventListParser = ListParser.newParser(new MatureContentEvent.Parser(mapper));
        }

        @Nonnull
        @Override
        public MatureContentElement parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Traces the tree parse under the ParseTree label; finally ends the trace even on an
            // exception.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("MatureContentElement:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public MatureContentElement parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Traces the streaming parse under the Parse label, with the trace ended in finally.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("MatureContentElement:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private MatureContentElement parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before reading any key.
            JsonParsingUtils.throwIfNotObject(node, "MatureContentElement");

            final Builder builder = new Builder();

            // Only matureContentEvents is read; any other key is ignored.
            Iterator<String> fieldNameIt = node.fieldNames();
            while (fieldNameIt.hasNext()) {
                final String fieldName = fieldNameIt.next();
                final JsonNode fieldValueNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "matureContentEvents":
                            // Passes the whole array node to the list parser. JSON null stores
                            // null, which becomes an absent Optional.
                            builder.matureContentEvents = (fieldValueNode.isNull()) ? null
                                    : mMatureContentEventListParser.parse(fieldValueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(
                            jce,
                            fieldName
                                    + " failed to parse when parsing MatureContentElement"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();

        }

        @Nonnull
        private MatureContentElement parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken currentToken = parser.getCurrentToken();

            // Precondition: the parser must already be on the START_OBJECT token of this element.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, currentToken, parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Advances from the key to its value before the token is inspected or parsed.
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "matureContentEvents":
                                builder.matureContentEvents = (valueToken == JsonToken.VALUE_NULL) ? null
                                        : mMatureContentEventListParser.parse(parser);
                                break;
                            default:
                                // Skips an unknown value whole, so nested keys are not read as
                                // this element's fields.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jce) {
                        // Moves past the rest of a failed value when the parser still sits on its
                        // opening token, then logs and continues.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(
                                jce,
                                fieldName
                                        + " failed to parse when parsing MatureContentElement"
                                        + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // The list is optional, so build() succeeds even when nothing was read.
            return builder.build();

        }
    }
}
