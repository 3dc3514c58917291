/*
 * Maps each feedback event to the event name string passed to Apptentive.
 */
package com.norrivan.presentation.feedback

enum class ApptentiveEvents(val eventName: String) {
    FEEDBACK_MENU_TAPPED("feedback_menu_tapped"),
    MOVIE_WATCHED("movie_watched"),
    SUBSCRIPTION_MANAGEMENT_TAPPED("subscription_management_tapped")
}
