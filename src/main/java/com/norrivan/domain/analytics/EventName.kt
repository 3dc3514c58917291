/*
 * Maps each analytics event kind to the exact string the tracking backend receives, held in value.
 * Code that sends events should use value and not the constant's name. Renaming a constant changes
 * nothing on the wire, but editing a value string changes what the backend records.
 */
package com.norrivan.domain.analytics

/**
 * Event names as the tracking backend receives them (lower-case snake case).
 */
enum class EventName(val value: String) {
    /**
     * Entries are listed alphabetically. Ordinals follow this order, so inserting an entry shifts
     * the ordinal and values() position of every entry after it.
     */
    ADD_TO_MY_LIST("add_to_my_list"),
    AUTO_SELECT_CONTENT("auto_select_content"),
    CANCEL_SERVICE("cancel_service"),
    CAST_SESSION_STARTED("cast_session_started"),
    CTA_CLICK("cta_click"),
    DELETE_ALL_DOWNLOADED_CONTENT("delete_all_downloaded_content"),
    DELETE_DOWNLOADED_CONTENT("delete_downloaded_content"),
    DOWNLOAD_COMPLETED("download_completed"),
    DOWNLOAD_STARTED("download_started"),
    HARD_PRESS("hard_press"),
    HOVER("hover"),
    IN_APP_UPDATES("in_app_updates"),
    MGM_AI_CHAT("mgm_ai_chat"),
    OPEN_DEEPLINK("open_deeplink"),
    ORDER_SERVICE("order_service"),
    REFRESH("refresh"),
    REMOVE_FROM_MY_LIST("remove_from_my_list"),
    SELECT_CONTENT("select_content"),
    SELECT_LOGIN_OPTION("select_login_option"),
    SKIP_INTRO("skip_intro"),
    SOCIAL_SHARE_COMPLETED("social_share_completed"),
    VIEW_INTERFACE("view_interface"),
    WATCH_CONTENT("watch_content"),
    WATCH_DOWNLOADED_CONTENT("watch_downloaded_content"),
    WATCH_FROM_WIDGET("watch_from_widget");
}
