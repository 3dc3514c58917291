/*
 * Types the live TV view model as the shared player contract, adding nothing to it.
 */
package com.norrivan.presentation.player.liveTV

import com.norrivan.presentationcommon.player.PlayerContract

internal interface LiveTVPlayerContract {
    interface ViewModel : PlayerContract.ViewModel
}
