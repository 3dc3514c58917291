/*
 * Builds the user agent string by passing the context and a fixed application name to Media3's
 * Util.getUserAgent.
 */
package com.norrivan.data.repository

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import com.norrivan.domain.repository.UserAgentRepository

class UserAgentDataRepository(val context: Context): UserAgentRepository {

    private val applicationName = "Epix"

    /**
     * The opt-in is required because Util is annotated as unstable API.
     */
    @androidx.annotation.OptIn(UnstableApi::class)
    override suspend fun getUserAgent(): String {
        return Util.getUserAgent(context, applicationName)
    }
}
