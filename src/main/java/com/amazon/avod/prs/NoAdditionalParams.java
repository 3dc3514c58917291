/*
 * Shared, stateless AdditionalParams that supplies no PRS parameters: both maps are empty, both
 * has-checks return false, and instance() is the only way to obtain it.
 */
package com.amazon.avod.prs;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Used if no additional parameters need to be provided to PRS.
 */
public class NoAdditionalParams implements AdditionalParams {
    private static final NoAdditionalParams INSTANCE = new NoAdditionalParams();

    /**
     * @return single instance.
     */
    public static NoAdditionalParams instance() {
        return INSTANCE;
    }

    /**
     * Private so that INSTANCE is the only object of this class.
     */
    private NoAdditionalParams() {}

    @Nonnull
    @Override
    public Map<String, String> getPostBodyParams() {
        return Collections.emptyMap();
    }

    @Nonnull
    @Override
    public Map<String, String> getQueryStringParams() {
        return Collections.emptyMap();
    }

    @Override
    public boolean hasPostBodyParams() {
        return false;
    }

    @Override
    public boolean hasQueryStringParams() {
        return false;
    }
}
