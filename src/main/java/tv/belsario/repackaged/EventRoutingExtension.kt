/*
 * Routes sync event messages into the current session. Each SyncMessageEvent is logged, wrapped as
 * a BelsarioEvent built from its event name and data, and dispatched to the session's event
 * manager. Every message, whether an event or not, then goes on to the superclass handler.
 */
package tv.belsario.repackaged

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.BelsarioEvent
import tv.belsario.api.session.BelsarioSession
import tv.belsario.sync.message.SyncMessage
import tv.belsario.sync.message.SyncMessageEvent
import tv.belsario.utils.Logger

internal class EventRoutingExtension(channel: SyncChannel) : SyncClientExtension(channel) {

    companion object {
        private const val TAG = "VZBSDK_EventRoutingExtension"
    }

    override fun onReceive(message: SyncMessage) {
        if (message is SyncMessageEvent) {

            val sessionManager = BelsarioContext.getInstance().getSessionManager()
            val connectedSession: BelsarioSession? = sessionManager?.getCurrentSession()

            Logger.d(TAG, "Received event message = $message when current session is $connectedSession")

            val belsarioEvent = BelsarioEvent(message.eventName, message.eventData)
            // If the session manager, the current session or its event manager is null, the event
            // is dropped without error.
            BelsarioContext.getInstance().getSessionManager()?.getCurrentSession()?.getBelsarioEventManager()?.dispatchEvent(belsarioEvent)

        }
        super.onReceive(message)
    }
}
