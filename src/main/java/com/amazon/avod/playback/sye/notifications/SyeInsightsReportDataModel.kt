/*
 * Holds one insights report entry, with each field bound by Jackson to the JSON property of the
 * same name; only contentType and event are non-null.
 */
package com.amazon.avod.playback.sye.notifications

import com.fasterxml.jackson.annotation.JsonProperty

data class SyeInsightsReportDataModel (
    @JsonProperty(value = "adNumberWithinBreak")
    val adNumberWithinBreak: Int?,
    @JsonProperty(value = "breakNumber")
    val breakNumber: Int?,
    @JsonProperty(value = "contentId")
    val contentId: String?,
    @JsonProperty(value = "contentType")
    val contentType: String,
    @JsonProperty(value = "event")
    val event: String
)
