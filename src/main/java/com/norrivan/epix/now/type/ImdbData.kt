/*
 * Declares the ImdbData GraphQL object type, with no interfaces, for Apollo.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class ImdbData {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "ImdbData")
                .build()
    }
}
