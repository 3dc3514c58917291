/*
 * Declares the OfferItem GraphQL object type and the aspectRatio argument definition taken by its
 * image field, which sets only a name.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class OfferItem {
    companion object {
        val __image_aspectRatio: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(name = "aspectRatio")
                .build()

        val type: ObjectType = ObjectType.Builder(name = "OfferItem")
                .build()
    }
}
