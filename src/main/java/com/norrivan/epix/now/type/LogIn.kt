/*
 * Declares the LogIn GraphQL object type, registered as implementing the TypedPlayFlowAction
 * interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class LogIn {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "LogIn")
                .interfaces(listOf(TypedPlayFlowAction.type))
                .build()
    }
}
