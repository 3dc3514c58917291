/*
 * Because this interface is sealed, a when over a preview result can list its implementing cases
 * and skip an else branch.
 */
package com.norrivan.domain.model.deleteAccount

sealed interface PreviewDeleteAccountResponse
