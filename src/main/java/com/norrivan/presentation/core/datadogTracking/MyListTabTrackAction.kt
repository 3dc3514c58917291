/*
 * My-list tab actions; values for actions taken in the modal end in _myListTabModal.
 */
package com.norrivan.presentation.core.datadogTracking

enum class MyListTabTrackAction(
    override val value: String,
) : TrackAction {
    BROWSE_HOME("browseHome_myListTab"),
    ITEM("mediaItem_myListTab"),
    REMOVE_ALL("removeAll_myListTab"),
    REMOVE_ALL_MODAL("removeAll_myListTabModal"),
    /**
     * The value is cancel_myListTabModal, a shorter form than the downloads tab's cancelRemoveAll
     * value.
     */
    REMOVE_ALL_CANCEL_MODAL("cancel_myListTabModal"),
}
