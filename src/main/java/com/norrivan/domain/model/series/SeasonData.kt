/*
 * Season record carrying optional extra videos alongside its id, title and number.
 */
package com.norrivan.domain.model.series

data class SeasonData(
    val id: String,
    val title: String,
    val number: Int?,
    val extras: List<DetailsExtrasItem>? = null,
)
