/*
 * Declares the OfferImage GraphQL object type, with no interfaces, for Apollo.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class OfferImage {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "OfferImage")
                .build()
    }
}
