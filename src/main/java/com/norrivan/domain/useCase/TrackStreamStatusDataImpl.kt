/*
 * Implements TrackStreamStatusData by handing each StreamStatusData unchanged to the playback
 * status repository. getSession is only passed on to the UseCaseImpl base class.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.StreamStatusData
import com.norrivan.domain.repository.PlaybackStatusRepository

class TrackStreamStatusDataImpl(
    getSession: GetSession,
    private val playbackStatusRepository: PlaybackStatusRepository
) : UseCaseImpl<StreamStatusData, Unit>(getSession), TrackStreamStatusData {
    override suspend fun execute(params: StreamStatusData) {
        playbackStatusRepository.sendStreamStatusData(params)
    }

}
