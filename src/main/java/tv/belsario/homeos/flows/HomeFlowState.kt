/*
 * States a home flow can start in, as passed to startFlow.
 */
package tv.belsario.homeos.flows

enum class HomeFlowState {
    DEFAULT,
    SELECT_DEVICE,
}
