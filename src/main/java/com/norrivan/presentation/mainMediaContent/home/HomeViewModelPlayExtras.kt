package com.norrivan.presentation.mainMediaContent.home

import com.norrivan.domain.extractData
import com.norrivan.presentationcommon.builders.PlayContract

/**
 * A null id returns before any fetch and sends no play action.
 */
internal suspend inline fun HomeViewModel.runPlayExtras(id: String?) {
    if (id == null) {
        return
    }

    val getExtraDetailsResult = getExtrasDetails(id)
    val playlistId = extractData(getExtraDetailsResult).playlistId

    setPlayAction(
        PlayContract.PlayAction.Play(
            playlistId
        )
    )
}
