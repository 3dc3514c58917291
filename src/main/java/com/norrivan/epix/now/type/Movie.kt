/*
 * Declares the Movie GraphQL object type, which implements five content interfaces, and holds
 * argument definitions for its images, links and widgetRef fields.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Movie {
    companion object {
        /**
         * Each definition sets only the argument name; the field name comes first, so
         * __images_types is the "types" argument of images.
         */
        val __images_types: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(name = "types")
                .build()

        val __links_filters: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(name = "filters")
                .build()

        val __widgetRef_supportedTemplates: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(name = "supportedTemplates")
                .build()

        val type: ObjectType = ObjectType.Builder(name = "Movie")
                .interfaces(listOf(AmazonContent.type, AppleContent.type, Content.type, GoogleContent.type,
                        RokuContent.type))
                .build()
    }
}
