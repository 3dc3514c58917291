/*
 * A card-driven flow step that shows a manual app install card once the base flow starts, and
 * treats any device event from that card as a flow failure.
 */
package tv.belsario.repackaged;

public class AppLaunchTask extends CardControllerFlow
        implements ManualAppInstallContract.DeviceEventListener {

    public AppLaunchTask(HierarchicalState parent) {
        super(parent);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard())
            return false;

        card = UiConfigRegistry.getDefaults().createManualAppInstallCard(this);
        return true;
    }

    @Override
    public void onEvent() {

        // Every event from the card ends the flow as a failure.
        super.onFailure();

    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        showCard();

        return true;
    }
}
