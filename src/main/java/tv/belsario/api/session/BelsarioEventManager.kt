/*
 * Routes named events to the handlers registered for that name, and passes outgoing events to the
 * device client when there is one. Registering builds one handler set per name. Dispatch looks up
 * the set by the event's name. tearDown empties the whole map.
 */
package tv.belsario.api.session

import org.json.JSONObject
import tv.belsario.repackaged.DeviceClient
import tv.belsario.utils.Logger

class BelsarioEventManager(val deviceController: DeviceClient?) {

    /**
     * Keyed by event name. A name stays in the map as an empty set after all its handlers are
     * unregistered.
     */
    val eventHandlers: MutableMap<String, MutableSet<BelsarioEventHandler>?> = HashMap()

    fun dispatchEvent(event: BelsarioEvent) {
        Logger.d(TAG, "onEvent invoked with event = $event")
        val handlers: Set<BelsarioEventHandler>? = eventHandlers[event.name]
        // Nothing happens for an unknown name or an empty set.
        handlers?.forEach { handler ->
            Logger.d(TAG, "onEvent - propagating onEvent to handler = $handler")
            handler.onEvent(event)
        }
    }

    fun registerForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler) {
        Logger.d(TAG, "Register event handler = $belsarioEventHandler for event = $eventName")
        // The existing set is reused, so a handler registered twice for one name is stored and
        // called only once.
        val handlers: MutableSet<BelsarioEventHandler>? = if (eventHandlers.containsKey(eventName)) {
            eventHandlers[eventName]
        } else {
            HashSet()
        }
        handlers?.add(belsarioEventHandler)
        eventHandlers[eventName] = handlers
    }

    fun sendEventWithName(name: String, data: JSONObject) {
        // With no device client the event is dropped silently.
        deviceController?.sendEvent(name, data)
    }

    fun unregisterForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler) {
        Logger.d(TAG, "Unregister event handler = $belsarioEventHandler for event = $eventName")
        // Unregistering an unknown name or handler does nothing.
        if (eventHandlers.containsKey(eventName)) {
            val handlers: MutableSet<BelsarioEventHandler>? = eventHandlers[eventName]
            handlers?.remove(belsarioEventHandler)
        }
    }

    /**
     * Drops every registered handler; events dispatched afterwards reach no one.
     */
    fun tearDown() {
        Logger.d(TAG, "tearDown - removing all event handlers")
        eventHandlers.clear()
    }

    companion object {
        private const val TAG = "VZBSDK_EventManager"
    }
}
