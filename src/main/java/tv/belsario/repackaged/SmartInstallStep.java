package tv.belsario.repackaged;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.SuccessBlock;
import tv.belsario.utils.BelsarioError;

/**
 * Card step for the SMART_INSTALL stage. Of the presenter methods, only getItem and refresh do
 * anything; setItem and setListener ignore their arguments.
 */
public class SmartInstallStep extends CardControllerFlow implements DiagnosticsContract.Presenter {
    public ScreenDevice device;
    private CardControllerFlow ownerStep;

    public SmartInstallStep(HierarchicalState workflow) {
        super(workflow);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // If the card cannot be created, the step reports failure and the card is not shown. The
        // card is kept so that close() can dismiss it.
        card = UiConfigRegistry.getDefaults().createSmartInstallCard(this);
        if (card == null) {
            onFailure();
            return false;
        }
        UiConfigRegistry.getLayoutHolder().getRootState(this).addCallback(FlowStage.SMART_INSTALL);
        return true;
    }

    // ----------------------------------------------------------------------
    // DiagnosticsContract.Presenter interface
    // ----------------------------------------------------------------------

    @Override
    public ScreenDevice getItem() {
        return device;
    }

    @Override
    public void refresh() {
        // Refresh does not reload anything; it ends this step.
        onFinish();
    }

    @Override
    public void setItem(ScreenDevice ScreenDevice) {}

    @Override
    public void setListener(DiagnosticsContract.ResultListener listener) {}

    // ----------------------------------------------------------------------
    // end of DiagnosticsContract.Presenter interface
    // ----------------------------------------------------------------------

    @Override
    public boolean start(HierarchicalState parentWorkflow) {
        if (!super.start(parentWorkflow)) {
            return false;
        }
        // The UI-thread Runnable below needs this step, but inside it "this" is the Runnable, so
        // the step is stored in a field first.
        ownerStep = this;
        new SmartHelpChecker().showSmartHelp(new SmartInstallFlow(), new ICommandCallback<Object>() {
            @Override
            public void onFailure(BelsarioError error) {
                SmartInstallStep.this.onFinish();
            }

            @Override
            public void onSuccess(final Object result) {
                // The result is handled on the UI thread because this path may reshow the card.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        Object value = result;
                        if ((value instanceof SuccessBlock)) {
                            SuccessBlock successBlock = (SuccessBlock)value;
                            if (successBlock.isSuccessStatus()) {
                                device = (ScreenDevice)successBlock.getInfo();
                                // With an activity to present the card on, the install target is
                                // pinned to the returned device and the card is shown again.
                                // Otherwise the step finishes. A result that is not a successful
                                // SuccessBlock takes neither path.
                                if (UiConfigRegistry.getDefaults().getPresentedActivity() != null) {
                                    DeviceAutoSelector deviceAutoSelector = UiConfigRegistry.getLayoutHolder().getRootState(ownerStep).getEventDispatcher();
                                    deviceAutoSelector.setPolicy(DeviceAutoSelector.Policy.SpecificDeviceInstance, false);
                                    deviceAutoSelector.setTargetDevice(device);
                                    showCard();
                                    return;
                                }
                                onFinish();
                            }
                        }
                    }
                });
            }
        });
        return true;
    }

    @Override
    public void close() {
        // Marks the step inactive and dismisses the card only if showCard created one. It then
        // hands off to device selection.
        shouldRestore = false;
        if (card != null) {
            UiConfigRegistry.getDefaults().dismissCard(card);
        }
        onFinish(new FindingDeviceStep(this));
    }
}
