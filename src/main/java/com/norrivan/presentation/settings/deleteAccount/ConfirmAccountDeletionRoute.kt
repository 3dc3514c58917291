/*
 * Stateless serializable singleton route; as a data object it gets readable toString and equality.
 */
package com.norrivan.presentation.settings.deleteAccount

import kotlinx.serialization.Serializable

@Serializable
internal data object ConfirmAccountDeletionRoute
