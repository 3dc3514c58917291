/*
 * Holds one optional DebugLevel and reads it from JSON. Parser accepts either a JsonNode tree or a
 * streaming JsonParser; both paths fill a Builder and call build, which turns a missing or null
 * level into an absent Optional. No field is required. An object with no debugLevel, or one whose
 * value fails to parse, still yields a DebugAttribute with an absent level, after the failure is
 * logged.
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
 * Holds debug attributes.
 */
public class DebugAttribute {

    /**
     * fromNullable makes an unset builder field absent, so debugLevel is never null.
     */
    private DebugAttribute(final Builder builder) {
        debugLevel = Optional.fromNullable(builder.debugLevel);
    }

    /**
     * Debug level. Used for debug purposes.
     */
    @Nonnull
    public final Optional<DebugLevel> debugLevel;

    /**
     * Equality and hashCode depend on debugLevel alone, so two instances with absent levels are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DebugAttribute)) return false;
        DebugAttribute that = (DebugAttribute) o;
        return Objects.equal(debugLevel, that.debugLevel);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(debugLevel);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("debugLevel", debugLevel)
                .toString();
    }

    /**
     * Each build reads the builder's current debugLevel, so one builder can make several
     * instances.
     */
    public  static class Builder {
        public DebugLevel debugLevel;

        public DebugAttribute build() {
            return new DebugAttribute(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DebugAttribute> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The enum parser is made once here and reused for every parse by this Parser.
            mDebugLevelParser = EnumParser.newParser(DebugLevel.class);
        }

        private final EnumParser<DebugLevel> mDebugLevelParser;

        @Override
        @Nonnull
        public DebugAttribute parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // The trace is closed in finally, so it ends whether parseInternal returns or throws.
            final ServiceTypesProxy $$proxy$$ = ServiceTypesProxy.getInstance();
            final Object $$proxy_trace_token$$
                    = $$proxy$$.beginTrace("DebugAttribute:ParseTree");

            try {
                return parseInternal(tree);
            } finally {
                $$proxy$$.endTrace($$proxy_trace_token$$);
            }
        }

        @Override
        @Nonnull
        public DebugAttribute parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree overload, under the stream label.
            final ServiceTypesProxy $$proxy$$ = ServiceTypesProxy.getInstance();
            final Object $$proxy_trace_token$$
                    = $$proxy$$.beginTrace("DebugAttribute:Parse");

            try {
                return parseInternal(jp);
            } finally {
                $$proxy$$.endTrace($$proxy_trace_token$$);
            }
        }

        @Nonnull
        @SuppressWarnings("incomplete-switch")
        private DebugAttribute parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // A tree that is not an object is rejected before the builder is made.
            JsonParsingUtils.throwIfNotObject(tree, "DebugAttribute");

            final DebugAttribute.Builder builder = new DebugAttribute.Builder();

            Iterator<String> $$fields = tree.fieldNames();

            while ($$fields.hasNext()) {
                String $$name = $$fields.next();

                final JsonNode $$child = tree.get($$name);

                try {

                    // Only debugLevel is read; any other name falls through and is ignored.
                    switch ($$name) {
                        case "debugLevel":
                            builder.debugLevel = $$child.isNull() ? null : mDebugLevelParser.parse($$child);
                            break;
                    }

                } catch (final JsonContractException e) {
                    // A contract failure on debugLevel is logged and the level stays unset.
                    // Parsing continues and still returns an object.
                    ServiceTypesProxy.getInstance().exception(e, $$name + " failed to parse when parsing DebugAttribute so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        @SuppressWarnings("incomplete-switch")
        private DebugAttribute parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final DebugAttribute.Builder builder = new DebugAttribute.Builder();

            // jp must already be on the object's opening token when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken $$token;

            while ((JsonValidator.isInsideObject($$token = jp.nextToken()))) {

                // Tokens other than field names are passed over, so each handled pass starts from
                // a field name.
                if ($$token != JsonToken.FIELD_NAME) continue;

                final String $$name = jp.getCurrentName();

                // Moves onto the value so a JSON null can be spotted before the enum parser runs.
                $$token = jp.nextToken();

                try {

                    switch ($$name) {
                        case "debugLevel":
                            builder.debugLevel = ($$token == JsonToken.VALUE_NULL) ? null : mDebugLevelParser.parse(jp);
                            break;

                        default:
                            // An unknown object or array value is skipped whole, so the loop
                            // resumes at the next field name.
                            jp.skipChildren();
                    }

                } catch (final JsonContractException e) {
                    // skipChildren moves only when jp still sits on the failed value's opening
                    // brace or bracket; in any other position it does nothing.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, $$name + " failed to parse when parsing DebugAttribute so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // There is no required-field check, so an empty object gives an instance with an
            // absent level.
            return builder.build();
        }
    }
}
