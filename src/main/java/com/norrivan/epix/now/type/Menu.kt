/*
 * Declares the Menu GraphQL object type, with no interfaces, for Apollo.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Menu {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "Menu")
                .build()
    }
}
