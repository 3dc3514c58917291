package tv.belsario.api

import tv.belsario.api.session.BelsarioScreen

/**
 * Reports where requested content ends up playing: on TV or this device.
 */
interface RequestCallback {
    /**
     * Called when the media has been loaded on TV.
     */
    fun didPlayOnTV(screen: BelsarioScreen)

    /**
     * Called when the Belsario SDK requests the app to play the content on the current device.
     */
    fun doPlayOnPhone(status: BelsarioStatus)
}
