/*
 * Series extra video; all fields default, so DetailsExtrasItem() builds an empty instance.
 */
package com.norrivan.domain.model.series

import com.norrivan.domain.model.Images

data class DetailsExtrasItem(
    val id: String = "",
    val title: String = "",
    val duration: String? = null,
    val images: Images = Images(),
) : SeriesVideo
