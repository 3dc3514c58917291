package com.amazon.avod.experiments;

import javax.annotation.Nonnull;

/**
 * Proxy for the Weblab client.
 * This class represents the interactions between {@link MobileWeblab} and a remote Weblab client.
 */
@Deprecated
public interface WeblabClientProxy {
    /**
     * Fetches the result for the provided Weblab.
     *
     * @param weblabResource the weblab name to use for fetching the treatment
     * @param defaultTreatment the default treatment to use if the client was unable to
     *      retrieve the weblab regardless of the reason
     * @return the non-null {@link TreatmentFetchResult} that explains the
     *      fetched treatment
     */
    public @Nonnull TreatmentFetchResult fetchResult(
            final @Nonnull String weblabResource,
            final @Nonnull WeblabTreatment defaultTreatment);

    /**
     * Triggers the weblab.
     *
     * @param weblabResource the weblab name
     * @param isOverridden boolean indicating whether or not the treatment being used is an override
     * @param treatmentType the treatment in use
     */
    public void trigger(
            final @Nonnull String weblabResource,
            final boolean isOverridden,
            final @Nonnull WeblabTreatment treatmentType);
}
