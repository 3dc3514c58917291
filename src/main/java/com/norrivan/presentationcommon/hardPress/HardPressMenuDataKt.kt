/*
 * Builds the hard-press menu state for a collection item. Videos get a bare model holding only
 * their playlist id. Other types get an ordered action list and details taken from the optional
 * playhead. The playhead's position chooses between play and resume, its trailer and queued-item
 * ids decide the trailer and My List entries, and the collection short name decides whether
 * removal from the row is offered.
 */
@file:JvmName("HardPressMenuDataKt")

package com.norrivan.presentationcommon.hardPress

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.SeriesPlayhead

/**
 * Compared by exact equality with collectionShortName, so null or any other name offers no row
 * removal.
 */
const val CONTINUE_WATCHING_COLLECTION_SHORTNAME = "continue_watching"

fun toHardPressMenuData(
    id: String,
    playlistId: String,
    type : CollectionItemType,
    hasUser: Boolean,
    playhead: Playhead?,
    collectionShortName: String? = null,
    itemPosition: Int? = null,
    hardPressImage: String? = null,
    title: String? = null,
) : HardPressMenuData {

    return if(type ==CollectionItemType.VIDEO){
        // Videos only carry their playlist id; every other field keeps its default.
        HardPressMenuData( playlistId =playlistId)
    } else {

        val actionsList = mutableListOf<HardPressAvailableActions>()

        var isContinueWatchingItem = false
        var episodeNumber = ""
        var seasonNumber = ""
        var queueId = ""
        val playlistId = playlistId
        val trailerPlayListId = playhead?.trailerPlaylistId.orEmpty()

        // A null playhead, or a position of zero or less, counts as unstarted; a position of 120
        // gives RESUME_CONTENT.
        actionsList.add(
            if ((playhead?.position ?: 0) > 0)
                HardPressAvailableActions.RESUME_CONTENT
            else
                HardPressAvailableActions.PLAY_CONTENT
        )

        if(collectionShortName==CONTINUE_WATCHING_COLLECTION_SHORTNAME){
            actionsList.add(HardPressAvailableActions.REMOVE_FROM_ROW)
        }
        if(trailerPlayListId.isNotEmpty()){
            actionsList.add(HardPressAvailableActions.PLAY_TRAILER)
        }
        // With position 120, the continue_watching row and trailer "t1", the actions so far are
        // RESUME_CONTENT, REMOVE_FROM_ROW, PLAY_TRAILER and VIEW_DETAILS.
        actionsList.add(HardPressAvailableActions.VIEW_DETAILS)

        // Without a user, no My List entry is added. A null or empty queuedItemId counts as not
        // queued, so ADD_TO_MY_LIST is offered.
        if(hasUser){
            if (playhead?.queuedItemId.isNullOrEmpty()){
                actionsList.add(HardPressAvailableActions.ADD_TO_MY_LIST)
            }else{
                actionsList.add(HardPressAvailableActions.REMOVE_FROM_MY_LIST)
            }
        }
        // This is the same test as the play/resume choice, so the flag is true exactly when
        // RESUME_CONTENT was added.
        if((playhead?.position ?: 0) > 0){
            isContinueWatchingItem = true
        }
        // Only series playheads supply episode and season numbers; any missing nested value leaves
        // an empty string.
        if (playhead is SeriesPlayhead) {
            episodeNumber = playhead.nextEpisodeDetails?.episodeNumber?.toString().orEmpty()
        }
        if (playhead is SeriesPlayhead) {
            seasonNumber = playhead.nextEpisodeDetails?.season?.number?.toString().orEmpty()
        }
        if (playhead != null){
            queueId = playhead.queuedItemId.orEmpty()
        }

        HardPressMenuData(
            isDataLoading = false,
            availableActions = actionsList,
            isContinueWatchingItem = isContinueWatchingItem,
            episodeNumber = episodeNumber,
            seasonNumber = seasonNumber,
            queueId = queueId,
            id = id,
            collectionItemType = type,
            playlistId = playlistId,
            trailerPlayListId = trailerPlayListId,
            itemPosition = itemPosition,
            collectionShortName = collectionShortName,
            hardPressImage = hardPressImage,
            title = title,
        )

    }


}
