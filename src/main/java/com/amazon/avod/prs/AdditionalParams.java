package com.amazon.avod.prs;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Extra name-value parameters for a request, split between its query string and its post body.
 * Both getters are declared non-null.
 */
public interface AdditionalParams {
    /**
     * Whether post body params are present.
     */
    boolean hasPostBodyParams();

    /**
     * Whether query string params are present.
     */
    boolean hasQueryStringParams();

    /**
     * @return a map of name-value pairs for the post body
     */
    @Nonnull
    Map<String, String> getPostBodyParams();

    /**
     * @return a map of name-value pairs for the query string
     */
    @Nonnull
    Map<String, String> getQueryStringParams();
}
