package com.norrivan.presentation.mainMediaContent.home

import com.norrivan.domain.extractData
import com.norrivan.presentationcommon.builders.PlayContract

/**
 * A null id returns before any fetch and leaves playAction unchanged.
 */
internal suspend inline fun HomeViewModel.runPlayExtras(id: String?) {
    if (id == null) {
        return
    }

    val getExtraDetailsResult = getExtrasDetails(id)
    val playlistId = extractData(getExtraDetailsResult).playlistId

    playAction = PlayContract.PlayAction.Play(
        playlistId
    )
}
