/*
 * Declares the OpenUrl GraphQL object type, registered as implementing the TypedPlayFlowAction
 * interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class OpenUrl {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "OpenUrl")
                .interfaces(listOf(TypedPlayFlowAction.type))
                .build()
    }
}
