/*
 * Maps SeasonData to Season, dropping extras; playlistId and episodes take Season's empty
 * defaults.
 */
@file:JvmName("SeasonKt")

package com.norrivan.domain.model.series

fun SeasonData.toSeason(): Season = Season(id, title, number)
