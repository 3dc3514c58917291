/*
 * Parses a JSON object into an immutable response made of two string maps and a set of test group
 * names. Parser.parse walks the object's fields and fills a Builder. testGroups goes through the
 * shared Jackson ObjectMapper, customerConfig through a SimpleMapParser, and deviceConfig through
 * a DeviceConfigParser. Any other field is skipped. Builder.build then hands the collected values
 * to the constructor, which rejects nulls. A field absent from the JSON keeps the empty collection
 * the Builder starts with.
 */
package com.amazon.avod.config.internal;

import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.json.SimpleMapParser;
import com.amazon.avod.util.EmptyToNullFunction;
import com.amazon.avod.util.json.JacksonJsonStreamParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;

import javax.annotation.Nonnull;

public class PlayerAppStartupConfigResponse {

    @Nonnull
    public final ImmutableMap<String, String> customerConfig;

    @Nonnull
    public final ImmutableMap<String, String> deviceConfig;

    @Nonnull
    public final ImmutableSet<String> testGroupsConfig;

    PlayerAppStartupConfigResponse(@Nonnull final Builder builder) {
        // Throws NullPointerException if a parse step stored null in any builder field, so every
        // built response has three non-null collections.
        this.customerConfig = Preconditions.checkNotNull(builder.customerConfig, "builder.customerConfig");
        this.deviceConfig = Preconditions.checkNotNull(builder.deviceConfig, "builder.deviceConfig");
        this.testGroupsConfig = Preconditions.checkNotNull(builder.testGroupsConfig, "builder.testGroupsConfig");
    }

    /**
     * Builder for {@link PlayerAppStartupConfigResponse}.
     */
    /* package */ static class Builder {

        ImmutableMap<String, String> customerConfig;
        ImmutableMap<String, String> deviceConfig;
        ImmutableSet<String> testGroupsConfig;

        /* package */ Builder() {
            // Starting from empty collections lets a response missing any of the three keys still
            // build. For example, {"deviceConfig":{}} yields an empty customerConfig and an empty
            // testGroupsConfig.
            this.customerConfig = ImmutableMap.of();
            this.deviceConfig = ImmutableMap.of();
            this.testGroupsConfig = ImmutableSet.of();
        }

        /**
         * Builds the response with the parsed config
         */
        @Nonnull
        public PlayerAppStartupConfigResponse build() {
            return new PlayerAppStartupConfigResponse(this);
        }
    }

    /**
     * Parser for converting onto the struct of {@link PlayerAppStartupConfigResponse}.
     */
    public static class Parser implements JacksonJsonStreamParser<PlayerAppStartupConfigResponse> {

        private final DeviceConfigParser mDeviceConfigParser = new DeviceConfigParser();
        private final SimpleMapParser mSimpleMapParser = new SimpleMapParser(new EmptyToNullFunction());

        @Override
        @Nonnull
        public PlayerAppStartupConfigResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonContractException {
            // Precondition: the caller must already have advanced the parser onto the object's
            // opening brace; any other current token fails validation before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final Builder output = new Builder();

            // Repeated keys are not rejected; a later value for the same key overwrites the
            // earlier one in the builder.
            parsing: while (true) {
                final JsonToken token = parser.nextToken();

                if (!JsonValidator.isInsideObject(token)) {
                    break parsing;
                }

                switch (token) {
                    case FIELD_NAME:
                        final String key = parser.getCurrentName();

                        // Moves onto the field's value so that each sub-parser and readValue start
                        // at the value's first token.
                        parser.nextToken();

                        switch (key) {
                            case SharedAppStartupConfigConstants.ServerNames.TEST_GROUPS:
                                // Reads the JSON array into an ImmutableSet of strings, so
                                // duplicate group names collapse to one entry.
                                final CollectionType type = JacksonCache.OBJECT_MAPPER
                                        .getTypeFactory().constructCollectionType(ImmutableSet.class, String.class);
                                output.testGroupsConfig = JacksonCache.OBJECT_MAPPER.readValue(parser, type);
                                break;
                            case "customerConfig":
                                output.customerConfig = mSimpleMapParser.parse(parser);
                                break;
                            case "deviceConfig":
                                output.deviceConfig = mDeviceConfigParser.parse(parser);
                                break;
                            default:
                                // Skips the whole nested value of an unknown object or array
                                // field, so the next loop turn lands on the following field name
                                // rather than inside it.
                                parser.skipChildren();
                                break;
                        }
                        break;
                    // Tokens other than field names are ignored here; the loop ends only when
                    // JsonValidator.isInsideObject rejects the token.
                    default:
                        break;
                }
            }
            return output.build();
        }

    }

}
