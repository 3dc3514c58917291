/*
 * Declares the Label GraphQL object type, with no interfaces, for Apollo.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Label {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "Label")
                .build()
    }
}
