/*
 * Declares the OpenDetails GraphQL object type, registered as implementing the TypedPlayFlowAction
 * interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class OpenDetails {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "OpenDetails")
                .interfaces(listOf(TypedPlayFlowAction.type))
                .build()
    }
}
