/*
 * Declares the MediaBasicAction GraphQL object type, with no interfaces, for Apollo.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class MediaBasicAction {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "MediaBasicAction")
                .build()
    }
}
