/*
 * Names the stages of an in-app update, each with a human-readable label.
 */
package com.norrivan.domain.analytics.events

enum class InAppUpdateStep(val value: String) {
    PROMPT_SHOWN("Update Prompt Shown"),
    ACCEPTED("Update Accepted"),
    DISMISSED("Update Dismissed"),
    DOWNLOADED("Update Downloaded"),
    INSTALLED("Update Installed"),
}
