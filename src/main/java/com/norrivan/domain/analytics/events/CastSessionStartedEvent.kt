package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

/**
 * The provider defaults to Belsario, so callers supply only the cast device details and the resource
 * id.
 */
data class CastSessionStartedEvent(
  override val name: EventName = EventName.CAST_SESSION_STARTED,
  val provider: CastSessionProvider = CastSessionProvider.BELSARIO,
  val castDeviceModel: String,
  val castDeviceType: String,
  val resourceId: String,
) : Event
