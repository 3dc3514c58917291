/*
 * A card flow state for the guided app install card. start takes a snapshot of the target device
 * and shows the card, and the fragment reads that device back through getSession. Tapping OK only
 * logs here, while dismissing the card resets InstanceHolder before the base class handles the
 * dismissal.
 */
package tv.belsario.repackaged

import androidx.fragment.app.Fragment
import tv.belsario.utils.Logger

internal class GuidedAppInstallCardState(parentStateManager: HierarchicalState) :
    CardControllerFlow(parentStateManager), ConnectionContract.ConnectionView {

    /**
     * It is null until start runs. After that it keeps the device captured at start, even if the
     * target device changes later.
     */
    private var device: ScreenDevice? = null

    override fun start(): Boolean {
        if (!super.start()) {
            return false
        }

        device = InstanceHolder.getInstance().getTargetDevice()

        // Show Card
        showCard()

        return true
    }

    // ----------------------------------------------------------------------------------------
    // Card
    // ----------------------------------------------------------------------------------------

    override fun showCard(): Boolean {
        if (!super.showCard()) {
            return false
        }
        // The card is created only after the base showCard has accepted.
        card = UiConfigRegistry.getDefaults().createGuidedAppInstallCard(this)
        return true
    }

    override fun dismiss() {
        // Only logs; closing the overlay is done by the fragment right after it calls this method.
        Logger.d(logTag, "userDidTapOkButton")
    }

    override fun cardWasDismissed(fragment: Fragment?) {
        // The shared instance is reset before the base dismissal logic runs.
        InstanceHolder.getInstance().reset()
        super.cardWasDismissed(fragment)
    }

    // ----------------------------------------------------------------------------------------
    // Session
    // ----------------------------------------------------------------------------------------

    override fun getSession(): ScreenDevice? {
        return device
    }

}
