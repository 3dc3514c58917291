package tv.belsario.api.session

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.concurrent.CopyOnWriteArraySet
import tv.belsario.repackaged.DeviceManager
import tv.belsario.repackaged.DeviceStateManager
import tv.belsario.repackaged.HandoffDevice
import tv.belsario.repackaged.HandoffStateMapper
import tv.belsario.repackaged.InstanceHolder
import tv.belsario.utils.Logger

/**
 * Manages session state and lifecycle for handoff sessions within the Belsario SDK.
 */
class BelsarioHandoffSessionManager(context: Context) {

    companion object {
        private const val LOG_TAG = "VZBSDK_HandoffSessionManager"
    }

    /**
     * Changes only through setSessionState, which the two broadcast receivers drive.
     */
    @HandoffSessionState.HandoffSessionStateDef
    var sessionState: Int = HandoffSessionState.NOT_CONNECTED
        private set


    /**
     * Set only on a transition to Connected; currentSession hides it in any other state.
     */
    private var session: BelsarioHandoffSession? = null

    /**
     * Copy-on-write lets listeners add or remove themselves while being notified; adding a
     * listener twice keeps one entry.
     */
    private val stateListeners = CopyOnWriteArraySet<HandoffSessionStateListener>()

    private val handoffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing intent or extra yields -1, which toHandoffState maps to DISCONNECTED.
            val stateCode = intent?.getIntExtra("tv.belsario.EXTRA.HANDOFF_DEVICE_STATE", -1) ?: -1
            val handoffState = toHandoffState(stateCode)
            Logger.v(LOG_TAG, "Handoff device state changed: ${handoffState.name}")
            val newSessionState = HandoffStateMapper.Companion.toSessionState(handoffState)
            // Repeated broadcasts of the same mapped state neither rebuild the session nor
            // re-notify listeners.
            if (newSessionState != sessionState) {
                setSessionState(newSessionState)
            }
        }
    }

    private val deviceCacheReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Device list changes matter only while connecting or connected.
            if (!isConnecting() && !isConnected()) return

            val selectedDevice = InstanceHolder.getInstance().getSelectedDevice()
            if (selectedDevice is HandoffDevice) {
                val validDevices = DeviceManager.getInstance().getDevices()
                // Selected device is still found, so the current state stands.
                if (validDevices.any { selectedDevice.matches(it) }) return
                Logger.w(LOG_TAG, "Handoff device went offline — transitioning to NotConnected")
            } else {
                Logger.w(LOG_TAG, "Found device list changed — no valid handoff device selected, transitioning to NotConnected")
            }
            setSessionState(HandoffSessionState.NOT_CONNECTED)
        }
    }

    private fun toHandoffState(extraValue: Int): DeviceStateManager.ConnectionState {
        // Unknown codes fall back to DISCONNECTED.
        return DeviceStateManager.ConnectionState.values().firstOrNull { it.getFlags() == extraValue }
            ?: DeviceStateManager.ConnectionState.DISCONNECTED
    }

    private fun clearSession() {
        session?.tearDown()
        session = null
    }

    private fun registerReceivers(context: Context) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.registerReceiver(
            handoffReceiver,
            IntentFilter("tv.belsario.action.HANDOFF_SELECTED_DEVICE_STATE_CHANGED")
        )
        localBroadcastManager.registerReceiver(
            deviceCacheReceiver,
            IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED")
        )
    }

    private fun setSessionState(@HandoffSessionState.HandoffSessionStateDef newSessionState: Int) {
        // Connected needs a current HandoffDevice to build the session; without one, state and
        // listeners stay untouched.
        if (newSessionState == HandoffSessionState.CONNECTED) {
            val selectedDevice = InstanceHolder.getInstance().getCurrentDevice()
            if (selectedDevice !is HandoffDevice) {
                Logger.w(LOG_TAG, "Transitioning to Connected but no valid device available — ignoring")
                return
            }
            session = BelsarioHandoffSession(selectedDevice)
        } else {
            // Any other state tears down the session's event manager and drops it.
            clearSession()
        }

        Logger.v(
            LOG_TAG, "Handoff session state: ${HandoffSessionState.Companion.toDisplayString(sessionState)}"
                    + " -> ${HandoffSessionState.Companion.toDisplayString(newSessionState)}"
        )
        // State is assigned after the session is built or cleared, so listeners reading
        // currentSession see a matching session.
        sessionState = newSessionState
        for (stateListener in stateListeners) {
            stateListener.onHandoffSessionStateChanged(sessionState)
        }
    }

    /**
     * Returns the current session, or null if there is no connected handoff session.
     */
    val currentSession: BelsarioHandoffSession?
        get() = if (isConnected()) session else null

    init {
        // Receivers are registered at construction, so state broadcasts are heard from the start.
        registerReceivers(context)
    }

    /**
     * Adds the specified listener to the list of listeners that will be notified of any session
     * state changes, As well as the initial state of the session.
     * @param listener A listener to receive Belsario callbacks and to be notified of any state changes.
     */
    fun addSessionStateListener(listener: HandoffSessionStateListener) {
        stateListeners.add(listener)
        // A new listener immediately receives the current state, not only later changes.
        listener.onHandoffSessionStateChanged(sessionState)
    }


    /**
     * Use this to determine whether the user is currently engaged in a handoff session.
     */
    fun isConnected(): Boolean {
        return sessionState == HandoffSessionState.CONNECTED
    }

    /**
     * This is useful to determine if the user has initiated a request to connect to a handoff device.
     */
    fun isConnecting(): Boolean {
        return sessionState == HandoffSessionState.CONNECTING
    }

    /**
     * Removes the specified listener from the list of listeners that will be notified of any session
     * state changes.
     * @param listener A listener registered via [BelsarioHandoffSessionManager.addSessionStateListener]
     */
    fun removeSessionStateListener(listener: HandoffSessionStateListener) {
        stateListeners.remove(listener)
    }

}
