/*
 * Argument-free serializable navigation destination for the account-deletion preview screen.
 */
package com.norrivan.presentation.settings.deleteAccount

import kotlinx.serialization.Serializable

@Serializable
internal data object PreviewAccountDeletionRoute
