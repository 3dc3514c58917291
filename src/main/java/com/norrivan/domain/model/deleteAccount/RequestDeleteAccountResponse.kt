/*
 * Because this interface is sealed, a when over a delete request result can match the success and
 * failure cases and skip an else branch.
 */
package com.norrivan.domain.model.deleteAccount

sealed interface RequestDeleteAccountResponse
