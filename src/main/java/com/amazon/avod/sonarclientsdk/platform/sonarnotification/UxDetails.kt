/*
 * Holds nullable notification UX flags and an optional error code.
 */
package com.amazon.avod.sonarclientsdk.platform.sonarnotification

data class UxDetails(
    val isObservation: Boolean?,

    val isFeedbackSubmitted: Boolean?,

    val errorCode:Int?
)
