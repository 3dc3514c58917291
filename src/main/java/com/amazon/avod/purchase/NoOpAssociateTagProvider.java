/*
 * Answers every associate tag request with an absent Optional, whichever requester asks, so no tag
 * is ever supplied.
 */
package com.amazon.avod.purchase;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;

public class NoOpAssociateTagProvider implements AssociateTagProvider {
    @Override
    @Nonnull
    public Optional<String> getAssociateTag(@Nonnull final AssociateTagRequester requester) {
        return Optional.absent();
    }
}
