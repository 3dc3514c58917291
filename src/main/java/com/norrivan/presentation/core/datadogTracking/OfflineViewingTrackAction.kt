/*
 * Offline-viewing setting actions, each with a value suffixed _offlineViewing.
 */
package com.norrivan.presentation.core.datadogTracking

enum class OfflineViewingTrackAction(
    override val value: String,
) : TrackAction {
    DOWNLOAD_HD("hd_offlineViewing"),
    DOWNLOAD_ON_WIFI("wifi_offlineViewing"),
    /**
     * The semicolon closes the constant list, so members can be declared after it.
     */
    ;
}
