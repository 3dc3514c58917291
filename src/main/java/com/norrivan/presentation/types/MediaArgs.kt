/*
 * Carries a media id and its details type, movie by default, as screen arguments.
 */
package com.norrivan.presentation.types

import com.norrivan.presentationcommon.DetailsType

data class MediaArgs(
    val id: String,
    val detailsType: DetailsType = DetailsType.MOVIE
): MediaArgsContract
