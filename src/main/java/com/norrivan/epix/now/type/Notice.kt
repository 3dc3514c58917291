/*
 * Declares the Notice GraphQL interface type, built with no parent interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class Notice {
    companion object {
        val type: InterfaceType = InterfaceType.Builder(name = "Notice")
                .build()
    }
}
