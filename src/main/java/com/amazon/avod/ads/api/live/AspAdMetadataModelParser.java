package com.amazon.avod.ads.api.live;

import com.google.gson.Gson;

import javax.annotation.Nonnull;

/**
 * Parses the json payload into the ASP Object Model.
 */
public class AspAdMetadataModelParser {
    /**
     * One shared Gson instance for every parse; Gson instances are thread-safe, and malformed JSON
     * throws JsonSyntaxException.
     */
    private static final Gson gson = new Gson();

    public static AspDataModel parse(@Nonnull final String jsonString) {
        return gson.fromJson(jsonString, AspDataModel.class);
    }
}
