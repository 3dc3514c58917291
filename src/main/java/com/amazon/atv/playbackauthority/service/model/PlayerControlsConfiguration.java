/*
 * Holds an optional maximum allowed lookback duration, kept as the raw JSON string, and builds it
 * from JSON through the nested Parser. The Parser has a tree-based and a streaming entry point,
 * and each wraps a private parseInternal in a begin/end trace. Each parseInternal copies the one
 * known field into a Builder and calls build(). No field is required, so an empty JSON object
 * yields an instance whose only field is absent.
 */
package com.amazon.atv.playbackauthority.service.model;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 *
 * Classname is PlayerControlsConfiguration
 */
public class PlayerControlsConfiguration {
    /**
     * Absent when the field is missing, explicitly null, or fails to parse; the string is neither
     * checked nor converted to a duration here.
     */
    @Nonnull
    public final Optional<String> maxAllowedLookbackDuration;

    private PlayerControlsConfiguration(@Nonnull final Builder builder) {
        maxAllowedLookbackDuration = Optional.fromNullable(builder.maxAllowedLookbackDuration);
    }

    /**
     * A parser for the JSON format representing {@link PlayerControlsConfiguration}.
     */
    public static class Parser extends JacksonJsonParserBase<PlayerControlsConfiguration> {
        /**
         * Shared StringParser instance used to read the one known field.
         */
        private final SimpleParsers.StringParser mMaxAllowedLookbackDurationStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public PlayerControlsConfiguration parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace started here is always ended in the finally block, including when
            // parseInternal throws.
            final Object trace = serviceTypesProxy.beginTrace("PlayerControlsConfiguration:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public PlayerControlsConfiguration parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("PlayerControlsConfiguration:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private PlayerControlsConfiguration parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A root that is not a JSON object is rejected before the Builder is created.
            JsonParsingUtils.throwIfNotObject(root, "PlayerControlsConfiguration");

            final Builder builder = new Builder();

            // Every field name is visited, but only maxAllowedLookbackDuration is acted on; any
            // other name falls through the switch with no effect.
            for (final Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String name = it.next();
                final JsonNode value = root.get(name);
                try {
                    switch (name) {
                        case "maxAllowedLookbackDuration": {
                            builder.maxAllowedLookbackDuration = value.isNull() ? null : mMaxAllowedLookbackDurationStringParser.parse(value);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // A contract failure on the field is reported and the field stays null, so an
                    // instance is still built with an absent value instead of parsing failing.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PlayerControlsConfiguration "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Nothing here is required, so build() runs with no null checks and cannot fail on
            // missing data.
            return builder.build();
        }

        @Nonnull
        private PlayerControlsConfiguration parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Requires the parser to sit on the object's start token; the loop then reads tokens
            // until the object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            for (JsonToken currentToken = jp.nextToken(); JsonValidator.isInsideObject(currentToken); currentToken = jp.nextToken()) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = jp.getCurrentName();
                // Moves from the field name onto its value before the value is tested for null or
                // parsed.
                jp.nextToken();
                currentToken = jp.getCurrentToken();

                try {
                    switch (name) {
                        case "maxAllowedLookbackDuration": {
                            builder.maxAllowedLookbackDuration = currentToken == JsonToken.VALUE_NULL ? null : mMaxAllowedLookbackDurationStringParser.parse(jp);
                            break;
                        }
                        default: {
                            // Skips an unknown field's value, including any nested object or
                            // array, so the loop resumes at the next field name.
                            jp.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // If the failing value was an object or array still at its start token, its
                    // contents are skipped so the loop stays aligned on this object's fields.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PlayerControlsConfiguration "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    @Nonnull
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof PlayerControlsConfiguration)) {
            return false;
        }

        final PlayerControlsConfiguration that = (PlayerControlsConfiguration) other;

        // Two instances are equal when both lookback values are absent, or when both hold equal
        // strings.
        return Objects.equal(maxAllowedLookbackDuration, that.maxAllowedLookbackDuration);
    }

    @Nonnull
    @Override
    public int hashCode() {
        return Objects.hashCode(maxAllowedLookbackDuration);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("maxAllowedLookbackDuration", maxAllowedLookbackDuration).toString();
    }

    public static class Builder {
        /**
         * Set directly by the parser; a null here becomes an absent Optional in the built
         * instance.
         */
        public String maxAllowedLookbackDuration;

        public PlayerControlsConfiguration build() {
            return new PlayerControlsConfiguration(this);
        }
    }
}
