/*
 * Sealed base for download analytics events: optional fields default to null, and each subclass
 * overrides and passes up only the fields it uses.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

sealed class DownloadEvent(
    override val name: EventName,
    open val eventTime: String? = null,
    open val screen: String? = null,
    open val resourceId: String? = null,
    open val heartbeatToken: String? = null,
    open val cta: String? = null
) : Event
