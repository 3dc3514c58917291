/*
 * Lets presentation code show a short message from a string resource id.
 */
package com.norrivan.presentation.core

/**
 * Short notices to the viewer, such as the older my-list screen's "online" notice when the connection returns.
 */
interface NotificationService {
    fun showToast(stringId: Int)
}
