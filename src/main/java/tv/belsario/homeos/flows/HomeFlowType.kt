/*
 * Kinds of home flow passed to startFlow; CAST is the only one.
 */
package tv.belsario.homeos.flows

enum class HomeFlowType {
    CAST
}
