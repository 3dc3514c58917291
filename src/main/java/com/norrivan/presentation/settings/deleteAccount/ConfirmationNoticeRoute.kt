/*
 * Serializable singleton route with no arguments, so reaching it carries no data.
 */
package com.norrivan.presentation.settings.deleteAccount

import kotlinx.serialization.Serializable

@Serializable
internal data object ConfirmationNoticeRoute
