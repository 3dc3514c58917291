/*
 * Immutable state for a hard-press menu, holding which actions to show, the item's identifiers and
 * its episode, queue, trailer and display details.
 */
package com.norrivan.presentationcommon.hardPress

import com.norrivan.domain.model.CollectionItemType

/**
 * Every field has a default, and isDataLoading defaults to true, so a no-argument instance
 * describes a menu whose data is still loading.
 */
data class HardPressMenuData(
    val isDataLoading: Boolean = true,
    val availableActions: List<HardPressAvailableActions> = emptyList(),
    val isAlreadyAddedInMyList : Boolean = false,
    val isContinueWatchingItem : Boolean = false,
    val episodeNumber : String = "",
    val seasonNumber : String = "",
    val id: String = "",
    val queueId: String = "",
    val collectionItemType : CollectionItemType = CollectionItemType.UNKNOWN,
    val playlistId : String = "",
    val trailerPlayListId : String = "",
    val itemPosition: Int? = null,
    val collectionShortName: String?=null,
    val hardPressImage: String? = null,
    val title: String? = null ,
)
