package com.amazon.avod.ads.parser.vast;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstracts the values common to all kinds of VAST ad data.
 */
public interface VastAdData {

    /**
     * Gets the ad system which serves this ad.
     *
     * @return {@link VastAdSystem}
     */
    @Nonnull
    VastAdSystem getAdSystem();

    /**
     * Gets a list of URIs to report errors to.
     *
     * @return Error URIs
     */
    List<URI> getErrors();

    /**
     * Gets a list of extensions which enrich ad data.
     *
     * @return {@link VastExtension}
     */
    @Nullable
    List<VastExtension> getExtensions();


    /**
     * Gets a list of impressions to report events to.
     *
     * @return Impressions
     */
    List<URI> getImpressions();
}
