/*
 * Holds one analytics event as a flat, all-optional payload that Gson maps to and from JSON, so
 * each event type fills only the fields it needs.
 */
package com.norrivan.data.entity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also gives the class a no-argument constructor; Gson
 * can use it, letting absent JSON keys keep their defaults (false for castViewing and stream4K,
 * null elsewhere). The JSON key for screen is "interface", a keyword in Kotlin, and stream4K maps
 * to "stream_4k".
 */
data class EventData (

    val step: String? = null,
    @SerializedName("interface")
    val screen: String? = null,
    val movieId: String? = null,
    val movieTitle: String? = null,
    val showId: String? = null,
    val episodeId: String? = null,
    val episodeTitle: String? = null,
    val videoId: String? = null,
    val selectionPosition: Int? = null,
    val selectionType: String? = null,
    val selectionName: String? = null,
    val displayType: String? = null,
    val deeplink: String? = null,
    val castViewing: Boolean? = false,
    @SerializedName("stream_4k")
    val stream4K: Boolean? = false,
    val resourceId: String? = null,
    val hardPressAction: String? = null,
    val trailerStarted: Boolean? = null,
    val trailerEnded: Boolean? = null,

    val id: Int?=null,
    val key: String? = null,
    val templateName: String? =null,
    val cta: String? =null,
    val type:String? =null,
    val contentType: String? = null,
    val destination: String? =null,

    val layer: Int? = null,
    val action: String? =null,
    val timestamp: Long? = null,
    val eventTime:String? =null,

    val recommendedOverlayList  : String?= null,

    val heartbeatToken: String? = null,
    val displayedTopics: String? = null,
    val selectedTopic: String? = null,
    val selectedTopicPosition: Int? = null,
    val recommendedContent: String? = null,
    val recommendationsCount: Int? = null,
    val selectedContentPosition: Int? = null,

    val version: String? = null,
    val priority: Int? = null

)
