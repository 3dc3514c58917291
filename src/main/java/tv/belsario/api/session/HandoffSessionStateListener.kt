package tv.belsario.api.session

/**
 * Listener for updates to the handoff session state.
 */
interface HandoffSessionStateListener {
    /**
     * Called when the session transitions to a new [HandoffSessionState].
     *
     * @param newState the new session state.
     */
    fun onHandoffSessionStateChanged(@HandoffSessionState.HandoffSessionStateDef newState: Int)
}
