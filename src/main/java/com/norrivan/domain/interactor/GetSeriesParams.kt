package com.norrivan.domain.interactor

import com.norrivan.domain.model.DeviceType

/**
 * The series to fetch and the device it is shown on.
 */
data class GetSeriesParams(val seriesId: String, val deviceType: DeviceType)
