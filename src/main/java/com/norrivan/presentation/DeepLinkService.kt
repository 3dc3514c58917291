package com.norrivan.presentation

import android.net.Uri
import kotlinx.coroutines.flow.SharedFlow

/**
 * Both submit arguments have defaults, and playedFromWidget may also be null.
 */
interface DeepLinkService {

    // Flow for subscribing to deeplink.
    val deeplink: SharedFlow<DeepLinkTuple>

    // Function to call when we have a deeplink to set.
    suspend fun submit(link: Uri = Uri.EMPTY,
                       playedFromWidget: Boolean? = false)
}
