package com.amazon.avod.purchase;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Implementations choose the tag per requester; callers reach them through
 * AssociateTagProviderProxy.
 */
public interface AssociateTagProvider {
    /** Supplies an associate tag based on which expert made the request.
     *  Returns absent Optional if requester is unknown and there should be no associate tag.
    */
    @Nonnull
    Optional<String> getAssociateTag(@Nonnull final AssociateTagRequester requester);
}
