package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.LoginOption

/**
 * Represents a user's selection of their login method.
 *
 * @property loginOption Type of authentication method selected to login.
 */
class SelectLoginOption(val loginOption: LoginOption) : Event {

    /**
     * Raw value of the event type.
     */
    override val name: EventName
        get() = EventName.SELECT_LOGIN_OPTION
}
