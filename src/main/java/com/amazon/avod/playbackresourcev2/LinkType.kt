/*
 * Kinds of client link. Jackson reads and writes each one as its camel-case string, so names such
 * as CLIENT_SEARCH_INPUT differ from their JSON text ("clientSearchInput"). Lookup by name and
 * lookup by JSON value are not interchangeable.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Type of action that needs to be performed on client.
 */
enum class LinkType(@field:JsonValue val value: String) {
    BROWSE("browse"),
    SETTINGS("settings"),
    EXTERNALLINK("externalLink"),
    YVL("yvl"),
    EXTERNALAPP("externalApp"),
    SIGNUP("signup"),
    ENTITY("entity"),
    INAPPLINK("inAppLink"),
    SHOWCASE("showcase"),
    LANDING("landing"),
    INAPPMESSAGE("inAppMessage"),
    REGISTRATION("registration"),
    XRAY("xray"),
    NONE("none"),
    DOWNLOADS("downloads"),
    HELP("help"),
    RECENTLYWATCHED("recentlyWatched"),
    SEARCH("search"),
    WATCHLIST("watchlist"),
    PRIMESIGNUP("primeSignup"),
    DEREGISTRATION("deregistration"),
    DETAIL("detail"),
    CLIENT_SEARCH_INPUT("clientSearchInput"),
    ZOOM_IN("zoomIn"),
    PLAYER("player"),
    HOME("home");
}
