package tv.belsario.utils.appstatemonitor

/**
 * Extension of [AppStateListener] that also receives pause/resume events.
 */
interface AppStateListenerV2 : AppStateListener {

    /**
     * Called when the app is paused
     */
    fun onPause()

    /**
     * Called when the app is resumed
     */
    fun onResume()

}
