package com.norrivan.domain.analytics.events

/**
 * The type of content being selected by the user.
 *
 * @property value Raw value of the selection type.
 */
enum class SelectionType(val value: String) {
    /**
     * Each value is the lower-case form of its name.
     */
    COLLECTION("collection"),
    WIDGET("widget"),
    SEARCH("search"),
    MY_LIST("my_list"),
    ALL_MOVIES("all_movies"),
    MOVIE_DETAILS_PAGE("movie_details_page"),
    SHOW_DETAILS_PAGE("show_details_page"),
    EPISODE_DETAILS_PAGE("episode_details_page");
}
