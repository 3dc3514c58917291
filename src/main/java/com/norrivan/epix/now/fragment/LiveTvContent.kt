/*
 * Describes live TV content with a type name and nullable episode and movie branches, each holding
 * its own title, images, rating and release year.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class LiveTvContent(
  val __typename: String,
  val onEpisode: OnEpisode?,
  val onMovie: OnMovie?
) : Fragment.Data {
  data class OnEpisode(
    val title: String,
    val images: List<Image>,
    val rating: Rating,
    val episodeDuration: Int?,
    val releaseYear: Int,
    val series: Series
  )

  data class OnMovie(
    val underlyingId: Int,
    val title: String,
    val images: List<Image1>,
    val mpaaRating: String?,
    val duration: Int,
    val releaseYear: Int
  )

  data class Image(
    val location: String
  )

  data class Rating(
    val value: String
  )

  data class Series(
    val underlyingId: Int
  )

  /**
   * Has the same shape as Image but is a separate type, used only for OnMovie images.
   */
  data class Image1(
    val location: String
  )
}
