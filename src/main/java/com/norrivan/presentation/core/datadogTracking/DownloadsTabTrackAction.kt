/*
 * Maps downloads-tab actions to tracked strings. Actions taken in a modal are told apart from tab
 * actions only by the downloadsTabModal suffix on their values. The last two constants use values
 * with no screen suffix at all.
 */
package com.norrivan.presentation.core.datadogTracking

enum class DownloadsTabTrackAction(
    override val value: String,
) : TrackAction {
    BROWSE_HOME("browseHome_downloadsTab"),
    ITEM("mediaItem_downloadsTab"),
    WATCH("watch_downloadsTab"),
    REMOVE_SINGLE("removeSingle_downloadsTab"),
    REMOVE_ALL("removeAll_downloadsTab"),
    /**
     * Uses the same action word as REMOVE_ALL, and only the screen part of the value differs.
     */
    REMOVE_ALL_MODAL("removeAll_downloadsTabModal"),
    REMOVE_ALL_CANCEL_MODAL("cancelRemoveAll_downloadsTabModal"),
    REMOVE_ALL_EPISODES("removeAllEpisodes_downloadsTab"),
    REMOVE_ALL_EPISODES_MODAL("removeAllEpisodes_downloadsTabModal"),
    DOWNLOAD_POSTER("downloadPoster_downloadsTab"),
    /**
     * The value prefix is cancelRemoveAllEpisodes, which does not follow the constant's wording.
     */
    CANCEL_EPISODES_REMOVAL_MODAL("cancelRemoveAllEpisodes_downloadsTabModal"),
    DISMISS_EPISODES_TAB("dismissEpisodes_downloadsTab"),
    /**
     * Although the constant name ends in COUNT, the value is only the label nonMedia3Downloads; no
     * count is stored in this enum.
     */
    OLD_DOWNLOADS_COUNT("nonMedia3Downloads"),
    OLD_IMAGES_COUNT("non4by3ImagesDownloaded"),
}
