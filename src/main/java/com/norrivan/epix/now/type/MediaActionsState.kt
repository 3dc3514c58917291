/*
 * Declares the MediaActionsState GraphQL object type, with no interfaces, for Apollo.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class MediaActionsState {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "MediaActionsState")
                .build()
    }
}
