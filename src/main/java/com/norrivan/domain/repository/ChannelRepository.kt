/*
 * Contract for a suspending channel lookup that returns the list wrapped in ApiResult.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Channel

interface ChannelRepository {

    suspend fun getChannels(): ApiResult<List<Channel>>
}
