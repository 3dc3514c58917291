/*
 * Base whose subclasses implement startFlow for a type, state and options.
 */
package tv.belsario.homeos.flows

abstract class HomeFlowsCommon {

    protected abstract fun startFlow(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions)
}
