/*
 * Analytics event for sharing content to another app; by default it is a CTA click with both type
 * and cta set to social_share.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

/**
 * Here name is a constructor parameter, so callers can override it.
 */
data class SocialShareEvent(
    override val name: EventName = EventName.CTA_CLICK,
    val screen: String,
    val type: String = "social_share",
    val cta: String? = "social_share",
    val sharedApp: String? = null,
    val resourceId: String? = null,
    val deeplink: String? = null
): Event
