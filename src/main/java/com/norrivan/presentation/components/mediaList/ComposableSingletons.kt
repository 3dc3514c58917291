/*
 * Holds fixed composable lambdas that draw a MediaItemCard with sample data and a
 * MediaItemCardSkeleton, each kept in a nested object named after its card. Each lambda is a
 * stored val, so the same instance is reused on every use.
 */
package com.norrivan.presentation.components.mediaList

import androidx.compose.runtime.Composable

import com.norrivan.domain.model.CollectionItemType

internal object ComposableSingletons {
  /**
   * The sample MediaItem fills every field, with a blank playListId, as CollectionItem.toMediaItem
   * produces.
   */
  internal object MediaItemCardKt {
    /**
     * Sample card at index 1 with an onItemClicked that does nothing.
     */
    internal val lambda_1: @Composable () -> Unit = {
      MediaItemCard(
          mediaItem =
              MediaItem(
                  id = "sample",
                  type = CollectionItemType.MOVIE,
                  title = "Sample Movie",
                  image = "https://assets.media.example/926f87512f7b1948351297b8660b0b17.jpg",
                  rating = "PG",
                  releaseYear = 0,
                  years = "1995-2002",
                  duration = 120,
                  playListId = ""),
          index = 1,
          onItemClicked = { _, _ -> },
      )
    }
  }

  internal object MediaItemCardSkeletonKt {
    internal val lambda_1: @Composable () -> Unit = {
      MediaItemCardSkeleton(true)
    }
  }
}
