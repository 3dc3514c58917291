/*
 * Records a skip-intro click as a DownloadEvent, defaulting to the player screen and passing name,
 * time, screen and call-to-action upward.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen

data class SkipIntroClickEvent(
    override val name: EventName = EventName.SKIP_INTRO,
    override val screen: String? = EventScreen.PLAYER.value,
    override val resourceId: String,
    override val cta: String,
    override val eventTime: String? = null
) : DownloadEvent(name, eventTime, screen, cta = cta)
