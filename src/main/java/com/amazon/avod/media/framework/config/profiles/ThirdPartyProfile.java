/*
 * Holds a mapping from each ThirdPartyProfileName to a string of device models, read from JSON;
 * ThirdPartyConfigurationProfile splits each string on semicolons to find the device's profile.
 * The nested Parser builds a single map parser whose keys are read as ThirdPartyProfileName values
 * and whose values are read as strings. Both parse overloads use that parser and wrap its result
 * in a ThirdPartyProfile.
 */
package com.amazon.avod.media.framework.config.profiles;

import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * POJO to hold 3P Profile
 * Contains a map with keys of 3P profile name and values as a string
 * of devices that belong in 3P profile
 */
public class ThirdPartyProfile {
    private final Map<ThirdPartyProfileName, String> mProfileMap;
    
    public ThirdPartyProfile(@Nonnull Map<ThirdPartyProfileName, String> profileMap) {
        // Null is rejected here, so getProfileMap never returns null.
        mProfileMap = Preconditions.checkNotNull(profileMap, "profileMap");
    }
    
    @Nonnull
    public Map<ThirdPartyProfileName, String> getProfileMap() {
        return mProfileMap;
    }
    
    public static class Parser implements JacksonJsonParser<ThirdPartyProfile> {
        /**
         * Built once per Parser and shared by both overloads.
         */
        private final MapParser<ThirdPartyProfileName, String> mProfileMapParser =
                MapParser.newParser(EnumParser.newParser(ThirdPartyProfileName.class), new SimpleParsers.StringParser());
        
        @Nonnull
        @Override
        public ThirdPartyProfile parse(@Nonnull JsonNode jsonNode) throws IOException, JsonParseException,
                JsonContractException {
            return new ThirdPartyProfile(mProfileMapParser.parse(jsonNode));
        }

        @Nonnull
        @Override
        public ThirdPartyProfile parse(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            // The streaming-parser counterpart of the JsonNode overload above.
            return new ThirdPartyProfile(mProfileMapParser.parse(parser));
        }
    }
}
