package tv.belsario.api

/**
 * Listens for changes to the visibility of the cast bar.
 */
interface CastBarVisibilityListener {
    /**
     * Notifies when the cast bar is visible.
     */
     fun onCastBarShown() {}

    /**
     * Notifies when the cast bar is not visible.
     */
     fun onCastBarHidden() {}
}
