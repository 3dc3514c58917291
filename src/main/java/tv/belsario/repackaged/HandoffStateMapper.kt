/*
 * Turns DeviceStateManager.ConnectionState values into HandoffSessionState int constants. The
 * function sits in a companion object marked JvmStatic, so Java callers use
 * HandoffStateMapper.toSessionState without an instance, and the private constructor prevents
 * anyone from creating one.
 */
package tv.belsario.repackaged

import tv.belsario.api.session.HandoffSessionState

/**
 * Maps the selected device's connection state onto the handoff session states.
 */
class HandoffStateMapper private constructor() {

    companion object {

        /**
         * SCREEN_CONNECTED is Connected; a selected screen on its way to a connection (selected,
         * powering on, pairing, installing, connecting, launching) is Connecting; every other
         * state is Not connected.
         */
        @JvmStatic
        @HandoffSessionState.HandoffSessionStateDef
        fun toSessionState(state: DeviceStateManager.ConnectionState): Int {
            // Because of the else branch, any state not named here maps to NOT_CONNECTED. The
            // function therefore returns a valid HandoffSessionStateDef value for every input.
            return when (state) {
                DeviceStateManager.ConnectionState.SCREEN_CONNECTED -> HandoffSessionState.CONNECTED
                DeviceStateManager.ConnectionState.SCREEN_SELECTED,
                DeviceStateManager.ConnectionState.SCREEN_POWER_ON_STARTED,
                DeviceStateManager.ConnectionState.SCREEN_PAIRING_STARTED,
                DeviceStateManager.ConnectionState.SCREEN_INSTALL_STARTED,
                DeviceStateManager.ConnectionState.SCREEN_CONNECTION_STARTED,
                DeviceStateManager.ConnectionState.SCREEN_APP_LAUNCH_STARTED -> HandoffSessionState.CONNECTING
                else -> HandoffSessionState.NOT_CONNECTED
            }
        }
    }
}
