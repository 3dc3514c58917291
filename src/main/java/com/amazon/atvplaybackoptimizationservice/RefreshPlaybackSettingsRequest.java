/*
 * Wraps a single required string, refreshToken, read from a JSON object by Parser through either a
 * JsonNode tree or a streaming JsonParser. Both paths copy refreshToken into a Builder and ignore
 * every other field name. A JsonContractException for the field is logged through
 * ServiceTypesProxy rather than thrown. After the loop, the field is passed to
 * JsonParsingUtils.checkNotNull, and the constructor checks it again with Preconditions, so no
 * instance holds a null token. Each public parse call is bracketed by a trace that is ended in a
 * finally block.
 */
package com.amazon.atvplaybackoptimizationservice;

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

public class RefreshPlaybackSettingsRequest {
    /**
     * Never null after construction. An empty string passes the null checks.
     */
    public final String refreshToken;

    private RefreshPlaybackSettingsRequest(final Builder builder) {
        // Throws NullPointerException with this message if the builder was left empty, whether it
        // was filled by a parser or by hand.
        this.refreshToken = Preconditions.checkNotNull(builder.refreshToken, "Unexpected null field: refreshToken");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RefreshPlaybackSettingsRequest)) {
            return false;
        }
        final RefreshPlaybackSettingsRequest other = (RefreshPlaybackSettingsRequest) obj;
        // Equality rests entirely on the token string, compared by value.
        return Objects.equal(refreshToken, other.refreshToken);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(refreshToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("refreshToken", refreshToken)
            .toString();
    }

    public static class Builder {
        /**
         * Unchecked until build, so a Builder with no token fails only when build is called.
         */
        public String refreshToken;

        /**
         * Each call creates a new immutable instance from the builder's current token.
         */
        public RefreshPlaybackSettingsRequest build() {
            return new RefreshPlaybackSettingsRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<RefreshPlaybackSettingsRequest> {

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Shared StringParser used by both parsing paths.
         */
        private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * {@inheritDoc}
         */
        @Override
        public @Nonnull RefreshPlaybackSettingsRequest parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so an exception from parseInternal still ends it.
            final Object traceHandle = proxy.beginTrace("RefreshPlaybackSettingsRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public @Nonnull RefreshPlaybackSettingsRequest parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("RefreshPlaybackSettingsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        private @Nonnull RefreshPlaybackSettingsRequest parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // A non-object node is rejected before the builder is made.
            JsonParsingUtils.throwIfNotObject(node, "RefreshPlaybackSettingsRequest");
            final Builder builder = new Builder();
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode child = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "refreshToken":
                            // An explicit JSON null skips the StringParser and leaves the token
                            // null for the check below.
                            builder.refreshToken = child.isNull() ? null : stringParser.parse(child);
                            break;
                        default:
                            // ignore unknown fields
                    }
                } catch (final JsonContractException ex) {
                    // swallow (possibly only required field) and continue
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing RefreshPlaybackSettingsRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            // Reached after the loop whatever the field outcomes were. For example, {} or
            // {"refreshToken":null} arrives with a null token and is passed to checkNotNull. If
            // that returned, build would still throw NullPointerException.
            JsonParsingUtils.checkNotNull(builder.refreshToken, this, "refreshToken");
            return builder.build();
        }

        private @Nonnull RefreshPlaybackSettingsRequest parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the parser to already sit on START_OBJECT. This only checks the current
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances one token per iteration. Values are consumed inside the body, so each
            // field-handling iteration begins on a FIELD_NAME.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    token = parser.nextToken(); // move to value, or START_OBJECT or START_ARRAY
                    try {
                        switch(fieldName) {
                            case "refreshToken":
                                // Tested against the token, so JSON null stays null. If
                                // "refreshToken" appears twice, the later value wins.
                                builder.refreshToken = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                                break;
                            default:
                                parser.skipChildren(); // skip potential nested structure for unknown field
                        }
                    } catch (final JsonContractException ex) {
                        // If a failed value left the parser on the start of an object or array,
                        // this skips to its matching end so the loop stays on field boundaries.
                        // The token stays unset and the check below sees it.
                        parser.skipChildren();
                        // swallow (possibly only required field) and continue
                        ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing RefreshPlaybackSettingsRequest so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }
            // Same required check as the tree path, so both inputs fail the same way on a missing
            // token.
            JsonParsingUtils.checkNotNull(builder.refreshToken, this, "refreshToken");
            return builder.build();
        }
    }

}
