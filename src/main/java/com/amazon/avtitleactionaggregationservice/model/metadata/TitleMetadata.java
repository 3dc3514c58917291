/*
 * Holds a title's optional access-messaging list and reads it from JSON, either from a JsonNode
 * tree or from a streaming JsonParser. Both parse paths fill a mutable Builder one field at a time
 * and finish with build(), which wraps the list in a Guava Optional. A missing key, a JSON null
 * and a value that failed to parse therefore all end up absent. Each public parse call opens a
 * ServiceTypesProxy trace, delegates to the matching parseInternal, and closes the trace in a
 * finally block. A contract error on the field is logged and swallowed, so it does not fail the
 * whole object.
 */
package com.amazon.avtitleactionaggregationservice.model.metadata;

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
     * Absent when the key was missing, was JSON null, or its list failed to parse; the three cases
     * cannot be told apart from this field.
     */
    public final Optional<ImmutableList<MessageContext>> accessMessaging;
    
    private TitleMetadata(final Builder builder) {
        // Optional.fromNullable wraps the builder's list reference without copying it, and later
        // reassignments on the builder do not reach this instance.
        accessMessaging = Optional.fromNullable(builder.accessMessaging);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof TitleMetadata)) {
            return false;
        }

        final TitleMetadata that = (TitleMetadata)other;
        
        // Optional equality compares the wrapped lists, so two absent values are equal and two
        // present lists are compared element by element.
        return Objects.equal(this.accessMessaging, that.accessMessaging);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(accessMessaging);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("accessMessaging", accessMessaging)
                .toString();
    }

    /**
     * Mutable staging area that the parsers fill; build() may be called more than once, and each
     * call makes a new instance from the field's value at that moment.
     */
    public static class Builder {
        public ImmutableList<MessageContext> accessMessaging;
        public TitleMetadata build() {
            return new TitleMetadata(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<TitleMetadata> {

        private final ListParser<MessageContext> mAccessMessagingParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            // The nested MessageContext parser is built once here with the same mapper and is
            // reused by every parse call on this Parser.
            mAccessMessagingParser = ListParser.newParser(new MessageContext.Parser(mapper));
        }

        @Nonnull
        @Override
        public TitleMetadata parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes whether parseInternal returns or throws
            // IOException or JsonContractException.
            final Object traceId = serviceTypesProxy.beginTrace("TitleMetadata:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public TitleMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                                                                                       JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("TitleMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private TitleMetadata parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // The tree must be a JSON object, and this check runs before any field is visited.
            JsonParsingUtils.throwIfNotObject(tree, "TitleMetadata");

            final Builder resultBuilder = new Builder();
            JsonNode currentChild;
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                currentChild = tree.get(fieldName);
                // DON'T MODIFY CODE BEFORE THIS LINE
                try {
                    // There is no default case: keys other than accessMessaging are ignored, and a
                    // tree needs no skipping because its children are already in memory.
                    switch (fieldName) {
                        case "accessMessaging":
                            // A JSON null is stored as null rather than passed to the list parser,
                            // so {"accessMessaging": null} gives the same absent Optional as a
                            // missing key.
                            resultBuilder.accessMessaging = currentChild.isNull()
                                ? null
                                : mAccessMessagingParser.parse(currentChild);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName
                                    + " failed to parse when parsing TitleMetadata"
                                    + " so we may drop this from the response (if field was required)."
                                    + " Will try to continue parsing.");
                }
            }
            return resultBuilder.build();
        }

        /**
         * Precondition: the parser must already sit on the object's START_OBJECT token, because
         * checkEqual compares the current token without advancing.
         */
        @Nonnull
        private TitleMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                                                                                             JsonContractException {
            final Builder resultBuilder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken currentToken;
            // Each pass reads one token; only FIELD_NAME tokens start a field, and the loop ends
            // once isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(currentToken = parser.nextToken())) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Moves from the field name onto its value, so the null check and the nested
                    // parser both start at the value's first token.
                    parser.nextToken();
                    currentToken = parser.getCurrentToken();
                    // DON'T MODIFY CODE BEFORE THIS LINE
                    try {
                        switch (fieldName) {
                            case "accessMessaging":
                                // Repeated keys are handled in order: a later accessMessaging
                                // replaces an earlier one, unless it fails to parse, in which case
                                // the earlier list stays.
                                resultBuilder.accessMessaging = currentToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mAccessMessagingParser.parse(parser);
                                break;

                            // Unknown fields must be consumed here; skipChildren jumps over an
                            // object or array value, and a scalar needs no skip because the next
                            // nextToken moves past it.
                            default:
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // skipChildren only passes over the rest of the value if the parser still
                        // sits on its opening brace or bracket; the error is then logged, not
                        // rethrown.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName
                                        + " failed to parse when parsing TitleMetadata"
                                        + " so we may drop this from the response (if field was required)."
                                        + " Will try to continue parsing.");
                    }
                }
            }

            return resultBuilder.build();
        }
    }
}
