/*
 * Models one title whose playback is restricted, carrying a single string identifier that is
 * required. A mutable Builder holds that identifier, and a nested JSON Parser fills it. The Parser
 * reads either a JsonNode tree or a streaming JsonParser through a traced public parse method that
 * delegates to a private parseInternal. Both paths store the identifier in a fresh Builder and log
 * and continue on a contract error. They then run a null check on the identifier before building.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A title whose playback is restricted, identified by its identifier.
 */
public class PlaybackRestrictedTitle {
    /**
     * Never null in a built instance, because the constructor rejects a null identifier.
     */
    public final String identifier;

    private PlaybackRestrictedTitle(final Builder builder) {
        // Throws NullPointerException with the message naming the field when the Builder's
        // identifier is null; calling build() on a fresh, unset Builder therefore fails.
        this.identifier = Preconditions.checkNotNull(
            builder.identifier, "Unexpected null field: identifier");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof PlaybackRestrictedTitle)) { return false; }

        PlaybackRestrictedTitle objInstance = (PlaybackRestrictedTitle)obj;
        // Two titles are equal exactly when their identifier strings are equal.
        return Objects.equal(this.identifier, objInstance.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.identifier);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("identifier", identifier)
            .toString();
    }

    public static class Builder {
        /**
         * Starts null, so this must be set before build() or construction fails.
         */
        public String identifier;

        public PlaybackRestrictedTitle build() {
            return new PlaybackRestrictedTitle(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PlaybackRestrictedTitle> {

        /**
         * The shared StringParser singleton is reused for every identifier this Parser reads.
         */
        private final SimpleParsers.StringParser midentifierParser;

        public Parser(@Nonnull final ObjectMapper objMapper) {
            super(objMapper);
            midentifierParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull PlaybackRestrictedTitle parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes on both success and exception.
            final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
            final Object trace = traceManager.beginTrace("PlaybackRestrictedTitle:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                traceManager.endTrace(trace);
            }
        }

        @Override
        public @Nonnull PlaybackRestrictedTitle parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
            final Object trace = traceManager.beginTrace("PlaybackRestrictedTitle:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                traceManager.endTrace(trace);
            }
        }

        private @Nonnull PlaybackRestrictedTitle parseInternal(@Nonnull final JsonNode root)
                throws JsonContractException, IOException {
            // A root that is not a JSON object is rejected before any key is examined.
            JsonParsingUtils.throwIfNotObject(root, "PlaybackRestrictedTitle");
            final Builder builder = new Builder();

            Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext()) {
                final String key = fieldNames.next();
                final JsonNode value = root.get(key);
                try {
                    switch (key) {
                    case "identifier":
                        // An explicit JSON null is mapped to null without calling the string
                        // parser; the identifier then stays null and is caught by the null check
                        // after the loop.
                        builder.identifier = (value.isNull() ? null : midentifierParser.parse(value));
                        break;
                    }
                } catch (final JsonContractException ex) {
                    // catch and log parse errors
                    final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
                    // A contract error on the identifier is only logged here, but the identifier
                    // then stays null, so the null check after the loop still sees the missing
                    // value.
                    traceManager.exception(
                        ex,
                        key + " failed to parse when parsing PlaybackRestrictedTitle so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }

            // check non-null fields
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");

            // Runs after the JsonParsingUtils null check on identifier; the constructor repeats
            // its own null check, which also covers callers that use the Builder directly.
            return builder.build();
        }

        private @Nonnull PlaybackRestrictedTitle parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            // The stream must already be on the object's opening brace, as checked just below.
            final Builder builder = new Builder();

            // check that the object starts correctly
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // parse until end of outer object ("}" token)
            do{
                // The loop ends at the first token JsonValidator treats as outside the object,
                // leaving the stream on that token.
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    // we have reached the end of the object
                    break;
                }
                // Only field names begin an entry; other tokens at this position are passed over.
                if (token != JsonToken.FIELD_NAME) {
                    // not a field? keep going
                    continue;
                }

                final String key = parser.getCurrentName();
                parser.nextToken();  // move token from field name to the value
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (key) {
                    case "identifier":
                        // A null token skips the string parser and leaves the identifier null; for
                        // {"identifier": "abc", "extra": [1, 2]} the identifier becomes "abc" and
                        // the array is skipped by the default case.
                        builder.identifier = (currentToken == JsonToken.VALUE_NULL ? null : midentifierParser.parse(parser));
                        break;
                    default:
                        // skipChildren steps past a nested object or array and is a no-op on a
                        // scalar, so the loop stays aligned on field names.
                        parser.skipChildren();
                    }

                } catch (final JsonContractException ex) {
                    // Skips a rejected value so the next nextToken reads the following field
                    // rather than a token inside the failed value.
                    parser.skipChildren();
                    final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
                    traceManager.exception(
                        ex,
                        key + " failed to parse when parsing PlaybackRestrictedTitle so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }while (true);

            // check non-null fields
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");

            // Built only after the same identifier null check the tree path runs, so both entry
            // points apply the same rule.
            return builder.build();
        }
    }

}
