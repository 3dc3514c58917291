package com.norrivan.presentationcommon.belsario

/**
 * Constants used for Belsario integration.
 */
class BelsarioConstants {
    /**
     * Values are exact key strings with mixed casing (playListId, heartbeat_token) and must be
     * kept character for character.
     */
    companion object {
        // AppGUID keys
        const val GUID_TYPE = "type"
        const val GUID_ID = "id"
        const val GUID_PLAYLIST_ID = "playListId"
        const val GUID_CURRENT_CONTEXT = "currentContext"

        // Heartbeat token and sign-in keys
        const val GUID_HEARTBEAT_TOKEN = "heartbeat_token"
        const val SIGN_IN_EVENT_NAME = "tv.belsario.homesign.signin"
        const val SIGN_IN_AUTH_TOKEN = "authToken"
    }
}
