/*
 * Gives each action constant a lowercase snake_case string in its type property.
 */
package com.norrivan.domain.analytics.events

enum class ActionType(val type: String) {
    SELECT_TOPIC("select_topic"),
    MORE_TOPIC("more_topic"),
    EDIT("edit"),
    START_OVER("start_over")
}
