/*
 * Gives each screen an analytics event can name its lower-case wire string in value, and events
 * send value rather than the enum name. Entries are alphabetical, so inserting one shifts later
 * ordinals; persist or compare value, not the ordinal.
 */
package com.norrivan.domain.analytics

/**
 * Screens (interfaces) named in analytics events.
 */
enum class EventScreen(val value: String) {
    CHOOSE_PLAN("choose_plan"),
    CONNECT_YOUR_TV("connect_your_tv"),
    CREATE_ACCOUNT("create_account"),
    DOWNLOADED_EPISODES("downloaded_episodes"),
    DOWNLOADS("downloads"),
    EPISODE_DETAILS_PAGE("episode_details_page"),
    HELP("help"),
    HOME("home"),
    HOME_WIDGET("home_widget"),
    IN_PLAYER_RECOMMENDATIONS("in_player_recommendations"),
    LEGAL("legal"),
    LIVE_TV("live_tv"),
    LOG_IN("log_in"),
    LOG_OUT("log_out"),
    MOVIES("movies"),
    MOVIE_DETAILS_PAGE("movie_details_page"),
    MY_LIST("my_list"),
    ORDER_PROVIDERS("order_providers"),
    ORIGINALS("originals"),
    PLAYER("player"),
    POPCORN_PICKS("popcorn_picks"),
    PROFILE("profile"),
    SEARCH("search"),
    SERIES("series"),
    SETTINGS("settings"),
    SHOW_DETAILS_PAGE("show_details_page"),
    STARTUP("startup");
}
