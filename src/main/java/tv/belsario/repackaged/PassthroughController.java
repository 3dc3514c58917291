/*
 * An app-start step that simply proceeds, both when a new device appears and when there is no
 * network.
 */
package tv.belsario.repackaged;

public class PassthroughController extends AppStartStep {

    public PassthroughController(HierarchicalState parent) {
        super(parent);
    }

    @Override
    protected void onNewDevice() {
        super.proceed();
    }

    @Override
    protected void onNoNetwork() {
        super.proceed();
    }

}
