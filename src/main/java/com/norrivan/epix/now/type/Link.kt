/*
 * Declares the Link GraphQL object type, with no interfaces, for Apollo.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Link {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "Link")
                .build()
    }
}
