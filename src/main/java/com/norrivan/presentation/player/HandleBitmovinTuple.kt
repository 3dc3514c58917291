/*
 * Passes the tuple's playlist id, short name, live flag and stream id into
 * setBitmovinAnalyticsConfig.
 */
package com.norrivan.presentation.player

import com.norrivan.presentationcommon.player.PlayerContract

internal suspend fun PlayerActivity.handleBitmovinTuple(tuple: PlayerContract.BitmovinTuple) =
    setBitmovinAnalyticsConfig(tuple.playContent.playListId, tuple.playContent.shortName, tuple.playContent.isLive, tuple.stream.id)
