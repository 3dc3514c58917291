/*
 * Declares the KnownAction GraphQL object type, with no interfaces, for Apollo.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class KnownAction {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "KnownAction")
                .build()
    }
}
