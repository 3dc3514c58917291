/*
 * Describes one required action by its type plus title, description and cta text.
 */
package com.norrivan.domain.model

data class RequiredAction(
    val type: RequiredActionType,
    val title: String,
    val description: String,
    val cta: String
)
