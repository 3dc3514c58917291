/*
 * Handles a play click by reading the item's saved offline heartbeat, then either shows a resume
 * prompt in state or starts playback directly.
 */
package com.norrivan.presentation.myList.download

// Offers to resume from the saved offline position if there is one, otherwise plays from the start.
suspend fun resumeOrPlayContent(
    model: DownloadsViewModel,
    action: DownloadsContract.DownloadsAction,
) {
    // The action must be PlayClicked, or the cast throws ClassCastException. The heartbeat is
    // looked up by the item's id.
    val lastPosition = model.offlineHeartbeatDBRepository.getOfflineHeartbeatById(
        (action as DownloadsContract.DownloadsAction.PlayClicked).downloadItemViewModel.id,
    )?.lastPosition
    // A missing heartbeat or a position of 0 means there is nothing to resume. For example, a
    // lastPosition of 120 sets resumeContentWatching, while 0 plays at once.
    if (lastPosition != null && lastPosition > 0) {
        model.setState {
            copy(
                resumeContentWatching = DownloadsContract.ResumeContentWatching(
                    downloadItemViewModel = (action as DownloadsContract.DownloadsAction.PlayClicked).downloadItemViewModel,
                    lastPosition = lastPosition,
                ),
            )
        }
    } else {
        // resumeIfWatching is false here because no usable position was found.
        model.playContent(
            downloadItemViewModel = (action as DownloadsContract.DownloadsAction.PlayClicked).downloadItemViewModel,
            resumeIfWatching = false,
        )
    }
}
