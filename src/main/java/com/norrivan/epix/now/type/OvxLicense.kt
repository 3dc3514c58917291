/*
 * Declares the OvxLicense GraphQL object type, with no interfaces, for Apollo.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class OvxLicense {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "OvxLicense")
                .build()
    }
}
