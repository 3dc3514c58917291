package com.norrivan.presentation

import android.net.Uri
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * replay = 1 keeps the latest tuple, so a collector that subscribes after submit still receives
 * it.
 */
class DeepLinkServiceImpl : DeepLinkService {

    // Flow for subscribing to deeplink.
    override val deeplink = MutableSharedFlow<DeepLinkTuple>(replay = 1)

    // Build a tuple from the link and emit it.
    override suspend fun submit(link: Uri, playedFromWidget: Boolean?) {
        val tuple = DeepLinkTuple(link.toString(),
                // "play" when the play parameter is true, otherwise the hostname of the deeplink.
                "play".takeIf { link.getQueryParameter("play")?.toBoolean() == true } ?:
                    link.host ?: "",
                // Path segments, plus the "token" parameter if present.
                link.pathSegments.toMutableList().apply {
                    link.getQueryParameter("token")?.let {
                        add(it)
                    }
                },
                playedFromWidget)

        deeplink.emit(tuple)
    }
}
