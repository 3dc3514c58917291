/*
 * Use case contract that takes StreamStatusData and returns nothing.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.StreamStatusData

interface TrackStreamStatusData : UseCase<StreamStatusData, Unit>
