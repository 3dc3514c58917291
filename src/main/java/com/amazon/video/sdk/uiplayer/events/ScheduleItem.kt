package com.amazon.video.sdk.uiplayer.events

import java.util.Date

/**
 * Representing the upcoming or currently active live program schedule item
 * Some attributes might be missing (`null` value), because schedule data does not contain or it is not retrieved yet
 *
 * @param titleID the ID of the linear title that the program is derived from
 * @param regulatoryRating the regulatory rating of the linear program
 * @param amazonMaturityRating the live schedule maturity rating of the program
 * @param startTime the start time of when the program would be shown on the playing linear channel
 * @param endTime time of when the program would end on the playing linear channel
 * @param isForLiveEvent a boolean which is true if the program schedule item represents live event programming
 *                      and false otherwise e.g. general programming schedule item
 */
data class ScheduleItem(
    val titleID: String?,
    val regulatoryRating: String?,
    val amazonMaturityRating: String?,
    val startTime: Date,
    val endTime: Date,
    val isForLiveEvent: Boolean
)
