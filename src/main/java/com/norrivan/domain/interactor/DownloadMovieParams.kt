package com.norrivan.domain.interactor

import com.norrivan.domain.model.PlayableMedia

/**
 * The movie to download and what plays it.
 */
data class DownloadMovieParams(val playable: PlayableMedia, val movieId: String)
