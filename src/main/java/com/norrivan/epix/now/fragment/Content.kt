/*
 * Holds the result of a GraphQL fragment over content that may be a movie, an episode or a
 * channel, as an Apollo Fragment.Data value. The __typename string names the concrete type. The
 * nullable onMovie, onEpisode and onChannel fields carry the fields selected for each type, with
 * nested classes for links, images and series.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment
import com.norrivan.epix.now.type.ImageTypeEnum

data class Content(
    val __typename: String,
    val onMovie: OnMovie?,
    val onEpisode: OnEpisode?,
    val onChannel: OnChannel?
) : Fragment.Data {
    data class OnMovie(
        val movieID: String,
        val amazonContentId: String,
        val googleContentId: String,
        val links: List<Link>,
        val movieTitle: String,
        val images: List<Image>,
        val underlyingId: Int,
        val movieDuration: Int
    )

    data class Link(
        val url: String
    )

    data class Image(
        val location: String,
        val aspectRatio: String,
        val type: ImageTypeEnum
    )

    /**
     * Unlike movieDuration in OnMovie, duration here is nullable, so readers must handle a missing
     * value.
     */
    data class OnEpisode(
        val id: String,
        val amazonContentId: String,
        val googleContentId: String,
        val links: List<Link1>,
        val title: String,
        val shortTitle: String,
        val number: Int,
        val seasonNumber: Int,
        val images: List<Image1>,
        val series: Series,
        val underlyingId: Int,
        val duration: Int?
    )

    /**
     * Link1 and Image1 have the same fields as Link and Image but are separate types, so values
     * must be copied field by field to cross between them.
     */
    data class Link1(
        val url: String
    )

    data class Image1(
        val location: String,
        val aspectRatio: String,
        val type: ImageTypeEnum
    )

    data class Series(
        val title: String,
        val underlyingId: Int
    )

    /**
     * channelTitle is nullable, so a channel may come back without a title.
     */
    data class OnChannel(
        val channelTitle: String?
    )
}
