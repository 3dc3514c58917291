package com.amazon.avod.prs;

import com.amazon.avod.json.JacksonCache;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class ResourceParamsUtils {
    /**
     * Formats prs params to json string.
     *
     * @param params The prs v2 params.
     * @return The json string of the formatted params.
     * @throws JsonProcessingException Thrown if the params object's conversion to json string throws exception.
     */
    @Nonnull
    public static String formatParamsToJsonString(@Nonnull final ResourceParams params) throws JsonProcessingException {
        // Fails fast with NullPointerException. Without this check, Jackson would write a null as
        // the text "null" instead of throwing.
        Preconditions.checkNotNull(params, "params");

        // The output depends on the shared mapper's settings together with the NON_NULL rule on
        // ResourceParams.
        return JacksonCache.OBJECT_MAPPER.writeValueAsString(params);
    }
}
