/*
 * Requests subscription offers through the Apollo GraphQL client and maps the response into the
 * domain SubscriptionOffer. The caller's parameters are translated into query variables: the
 * aspect-ratio enum is mapped one-to-one, and the optional special-offer identifier is sent only
 * when present. The query's ApiResult is then transformed by mapToDomainEntity.
 */
package com.norrivan.data.repository

import com.apollographql.apollo.api.Optional
import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.OfferImage
import com.norrivan.domain.model.OfferItem
import com.norrivan.domain.model.OffersAspectRatioEnum
import com.norrivan.domain.model.SubscriptionOffer
import com.norrivan.domain.repository.SubscriptionOfferRepository
import com.norrivan.domain.useCase.GetSubscriptionOfferParams
import com.norrivan.epix.now.SubscriptionOfferQuery
import com.norrivan.epix.now.type.AspectRatioEnum

class SubscriptionOfferDataRepository(
    private val epixApolloClient: EpixApolloClient
) : SubscriptionOfferRepository {

    override suspend fun get(getSubscriptionOfferParams: GetSubscriptionOfferParams): ApiResult<SubscriptionOffer> {
        val data = epixApolloClient.executeQuery(
            SubscriptionOfferQuery(
                aspectRatio = when (getSubscriptionOfferParams.aspectRatio) {
                    OffersAspectRatioEnum.AR_4_3 -> AspectRatioEnum.AR_4_3
                    OffersAspectRatioEnum.AR_3_4 -> AspectRatioEnum.AR_3_4
                },
                extraOffer = getSubscriptionOfferParams.specialOfferIdentifier.let {
                    // Both null and "" give Optional.absent(), so the extraOffer variable is left
                    // out of the request; "abc" would be sent as present("abc").
                    if (it.isNullOrEmpty()) Optional.absent() else Optional.present(it)
                }
            )
        )

        return data.mapToDomainEntity {
            // Offers keep the server's order, one OfferItem per entry; the GraphQL legal field
            // becomes legalText and image alt becomes contentDescription.
            SubscriptionOffer(
                offers = it.subscriptionOffer.offers.map { offer ->
                    OfferItem(
                        externalIdentifier = offer.externalIdentifier,
                        legalText = offer.legal,
                        image = OfferImage(
                            aspectRatio = offer.image.aspectRatio,
                            url = offer.image.url,
                            contentDescription = offer.image.alt
                        )
                    )
                }
            )
        }
    }
}
