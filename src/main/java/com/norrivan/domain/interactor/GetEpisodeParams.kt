package com.norrivan.domain.interactor

import com.norrivan.domain.model.DeviceType

/**
 * The episode to fetch and the device it is shown on.
 */
data class GetEpisodeParams(val episodeId: String, val deviceType: DeviceType)
