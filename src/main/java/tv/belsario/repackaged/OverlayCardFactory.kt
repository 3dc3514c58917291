/*
 * A layout manager whose createLayout ignores the requested class name and always returns a new
 * guided install fragment.
 */
package tv.belsario.repackaged

import tv.belsario.api.LayoutsConfig

internal class OverlayCardFactory(config: LayoutsConfig) :
    LayoutsManager(config) {

    override fun createLayout(className: String): Card<*> {
        return GuidedInstallCardFragment()
    }

}
