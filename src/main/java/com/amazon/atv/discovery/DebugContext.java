/*
 * Groups three optional debug values, a WPODebugContext, an AutobotDebugContext and a DebugLevel,
 * and reads them from JSON. Parser hands each field to a nested parser made once in its
 * constructor and fills a Builder, whose build turns every value into an Optional. Both the tree
 * and streaming paths log and skip a field that breaks its contract instead of failing the whole
 * object. No field is required, so an empty JSON object gives a DebugContext with all three values
 * absent.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

/**
 * Immutable once built; the constructor sets all three fields from the builder and none of them
 * can be null.
 */
public class DebugContext {
    /**
     * Non-null
     */
    @Nonnull
    public final Optional<WPODebugContext> wpoDebugContext;

    /**
     * Not marked Nonnull, yet the constructor sets it with fromNullable, so it holds absent rather
     * than null.
     */
    public final Optional<AutobotDebugContext> autobotDebugContext;

    /**
     * Debug level. Used for debug purposes.
     */
    @Nonnull
    public final Optional<DebugLevel> debugLevel;

    /**
     * Values that were missing or null in the JSON reach here as null and become absent.
     */
    private DebugContext(final Builder builder) {
        wpoDebugContext = Optional.fromNullable(builder.wpoDebugContext);
        autobotDebugContext = Optional.fromNullable(builder.autobotDebugContext);
        debugLevel = Optional.fromNullable(builder.debugLevel);
    }

    /**
     * Compares all three Optionals; hashCode and toString cover the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DebugContext)) return false;
        DebugContext that = (DebugContext) o;
        return Objects.equal(wpoDebugContext, that.wpoDebugContext) &&
                Objects.equal(autobotDebugContext, that.autobotDebugContext) &&
                Objects.equal(debugLevel, that.debugLevel);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(wpoDebugContext, autobotDebugContext, debugLevel);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("wpoDebugContext", wpoDebugContext)
                .add("autobotDebugContext", autobotDebugContext)
                .add("debugLevel", debugLevel)
                .toString();
    }

    /**
     * The parsers set these public fields directly. A field assigned twice keeps the last value.
     */
    public static class Builder {
        public WPODebugContext wpoDebugContext;
        public AutobotDebugContext autobotDebugContext;
        public DebugLevel debugLevel;

        public DebugContext build() {
            return new DebugContext(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DebugContext> {
        /**
         * The two context parsers share this ObjectMapper; the enum parser needs only the
         * DebugLevel class.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mWPODebugContextParser = new WPODebugContext.Parser(objectMapper);
            mDebugLevelParser = EnumParser.newParser(DebugLevel.class);
            mAutobotDebugContextParser = new AutobotDebugContext.Parser(objectMapper);
        }

        private final WPODebugContext.Parser mWPODebugContextParser;

        private final EnumParser<DebugLevel> mDebugLevelParser;

        private final AutobotDebugContext.Parser mAutobotDebugContextParser;

        @Override
        @Nonnull
        public DebugContext parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // The trace opened here is closed in finally, on return or on exception.
            final ServiceTypesProxy $$proxy$$ = ServiceTypesProxy.getInstance();
            final Object $$proxy_trace_token$$
                    = $$proxy$$.beginTrace("DebugContext:ParseTree");

            try {
                return parseInternal(tree);
            } finally {
                $$proxy$$.endTrace($$proxy_trace_token$$);
            }
        }

        @Override
        @Nonnull
        public DebugContext parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree overload, under the stream label.
            final ServiceTypesProxy $$proxy$$ = ServiceTypesProxy.getInstance();
            final Object $$proxy_trace_token$$
                    = $$proxy$$.beginTrace("DebugContext:Parse");

            try {
                return parseInternal(jp);
            } finally {
                $$proxy$$.endTrace($$proxy_trace_token$$);
            }
        }

        @Nonnull
        @SuppressWarnings("incomplete-switch")
        private DebugContext parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // A tree that is not an object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "DebugContext");

            final DebugContext.Builder builder = new DebugContext.Builder();

            Iterator<String> $$fields = tree.fieldNames();

            while ($$fields.hasNext()) {
                String $$name = $$fields.next();

                final JsonNode $$child = tree.get($$name);

                try {

                    // Only these three keys fill the builder; any other name falls through with no
                    // effect.
                    switch ($$name) {
                        case "debugLevel":
                            builder.debugLevel = $$child.isNull() ? null : mDebugLevelParser.parse($$child);
                            break;

                        case "wpoDebugContext":
                            builder.wpoDebugContext = $$child.isNull() ? null : mWPODebugContextParser.parse($$child);
                            break;

                        case "autobotDebugContext":
                            builder.autobotDebugContext = $$child.isNull() ? null : mAutobotDebugContextParser.parse($$child);
                            break;
                    }

                } catch (final JsonContractException e) {
                    // A failing field is logged and stays unset, and the remaining fields are
                    // still read.
                    ServiceTypesProxy.getInstance().exception(e, $$name + " failed to parse when parsing DebugContext so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No field is checked for presence, so the result may have all three values absent.
            return builder.build();
        }

        @Nonnull
        @SuppressWarnings("incomplete-switch")
        private DebugContext parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final DebugContext.Builder builder = new DebugContext.Builder();

            // The caller must position jp on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken $$token;

            // Each pass reads one token and stops once isInsideObject rejects it. Tokens other
            // than field names are passed over below.
            while ((JsonValidator.isInsideObject($$token = jp.nextToken()))) {

                if ($$token != JsonToken.FIELD_NAME) continue;

                final String $$name = jp.getCurrentName();

                // Steps onto the value so a null can be spotted before any nested parser runs.
                $$token = jp.nextToken();

                try {

                    switch ($$name) {
                        case "debugLevel":
                            builder.debugLevel = ($$token == JsonToken.VALUE_NULL) ? null : mDebugLevelParser.parse(jp);
                            break;

                        case "wpoDebugContext":
                            builder.wpoDebugContext = ($$token == JsonToken.VALUE_NULL) ? null : mWPODebugContextParser.parse(jp);
                            break;

                        case "autobotDebugContext":
                            builder.autobotDebugContext = ($$token == JsonToken.VALUE_NULL) ? null : mAutobotDebugContextParser.parse(jp);
                            break;

                        default:
                            // An unknown object or array value is skipped whole, which keeps the
                            // loop aligned on field names.
                            jp.skipChildren();
                    }

                } catch (final JsonContractException e) {
                    // Skipping helps only while jp still rests on the failed value's opening
                    // token; in any other position skipChildren does nothing.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, $$name + " failed to parse when parsing DebugContext so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns whatever the stream supplied; an object with none of the three keys yields
            // all three absent.
            return builder.build();
        }
    }
}
