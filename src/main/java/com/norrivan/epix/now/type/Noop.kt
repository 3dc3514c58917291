/*
 * Declares the Noop GraphQL object type, registered as implementing the TypedPlayFlowAction
 * interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Noop {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "Noop")
                .interfaces(listOf(TypedPlayFlowAction.type))
                .build()
    }
}
