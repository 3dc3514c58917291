/*
 * Callback for events; implementations must accept a null event.
 */
package tv.belsario.api.session

interface BelsarioEventHandler {
    fun onEvent(event: BelsarioEvent?)
}
