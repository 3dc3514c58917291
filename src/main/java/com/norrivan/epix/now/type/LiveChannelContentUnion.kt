/*
 * Declares the LiveChannelContentUnion GraphQL union, whose member types are Episode and Movie.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class LiveChannelContentUnion {
    companion object {
        val type: UnionType = UnionType(name = "LiveChannelContentUnion", Episode.type, Movie.type)
    }
}
