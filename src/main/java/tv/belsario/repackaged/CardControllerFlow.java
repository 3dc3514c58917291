/*
 * Moves the state transitions of a card controller onto the main thread, and stops the controller
 * when a card-dismissal broadcast arrives while its card is showing. On the main thread, start,
 * resume and both onFinish overloads run the parent logic at once and return true; elsewhere they
 * post a runnable that repeats the same call on the UI thread and return false. The posted
 * runnables and the broadcast receiver hold only weak references, so a pending post or a
 * registered receiver does not keep the controller or child state reachable. If either has been
 * collected, the work is dropped.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class CardControllerFlow extends HierarchicalState {

    public CardControllerFlow(HierarchicalState parentState) {
        super(parentState);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        registerLocalReceiver(new CardDismissedReceiver(this), new IntentFilter("tv.belsario.action.CARD_DISMISSED"));
    }

    // Any card dismissal stops this controller while its card is showing.
    private void onCardDismissed() {
        if ((card != null) && (state == DismissibleCardFragment.CardState.SHOWING)) {
            Logger.d(logTag, "Stopping because card controller was dismissed");
            onFinish(new FinishingCommand(this));
        }
    }

    private static class CardDismissedReceiver extends BroadcastReceiver {

        private final WeakReference<CardControllerFlow> controllerRef;

        private CardDismissedReceiver(CardControllerFlow controller) {
            this.controllerRef = new WeakReference<CardControllerFlow>(controller);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CardControllerFlow controller = controllerRef.get();
            if (controller != null) {
                controller.onCardDismissed();
            }
        }
    }

    // Start
    @Override
    public boolean start(HierarchicalState child) {
        // Returns true when the transition ran now and false when it was only posted, so a caller
        // off the main thread cannot see the outcome of the later run.
        if (AsyncManager.isMain()) {
            super.start(child);
            return true;
        } else {
            AsyncManager.runOnUI(new StartRunnable(this, child));
            return false;
        }
    }

    // Resume
    @Override
    public boolean resume(HierarchicalState child) {
        if (AsyncManager.isMain()) {
            super.resume(child);
            return true;
        } else {
            AsyncManager.runOnUI(new ResumeRunnable(this, child));
            return false;
        }
    }

    // OnFinish
    @Override
    public boolean onFinish(HierarchicalState child) {
        if (AsyncManager.isMain()) {
            super.onFinish(child);
            return true;
        } else {
            AsyncManager.runOnUI(new FinishRunnable(this, child));
            return false;
        }
    }

    @Override
    public boolean onFinish() {
        if (AsyncManager.isMain()) {
            super.onFinish();
            return true;
        } else {
            // The re-posted call passes a null child, so on the main thread it runs the
            // one-argument onFinish with null, not this no-argument overload.
            AsyncManager.runOnUI(new FinishRunnable(this, null));
            return false;
        }
    }

    /**
     * Base for the posted runnables; its own run does nothing, and subclasses read both references
     * only when they run.
     */
    private static class WeakFlowRunnable implements Runnable {

        final WeakReference<CardControllerFlow> ownerRef;
        final WeakReference<HierarchicalState> flowRef;

        WeakFlowRunnable(CardControllerFlow owner, HierarchicalState flow) {
            this.ownerRef = new WeakReference<>(owner);
            this.flowRef = new WeakReference<>(flow);
        }

        @Override
        public void run() {

        }
    }

    private static class StartRunnable extends WeakFlowRunnable {

        StartRunnable(CardControllerFlow owner, HierarchicalState flow) {
            super(owner, flow);
        }

        @Override
        public void run() {
            CardControllerFlow owner = ownerRef.get();
            HierarchicalState flow = flowRef.get();
            // A child that was passed as null or has since been collected falls back to the
            // no-argument start().
            if (owner != null) {
                if (flow != null) {
                    owner.start(flow);
                } else {
                    owner.start();
                }
            }
        }
    }

    private static class ResumeRunnable extends WeakFlowRunnable {

        ResumeRunnable(CardControllerFlow owner, HierarchicalState flow) {
            super(owner, flow);
        }

        @Override
        public void run() {
            CardControllerFlow owner = ownerRef.get();
            HierarchicalState flow = flowRef.get();
            if (owner != null) {
                // The child may be null here if it was collected before the post ran.
                owner.resume(flow);
            }
        }
    }

    private static class FinishRunnable extends WeakFlowRunnable {

        FinishRunnable(CardControllerFlow owner, HierarchicalState flow) {
            super(owner, flow);
        }

        @Override
        public void run() {
            CardControllerFlow owner = ownerRef.get();
            HierarchicalState flow = flowRef.get();
            if (owner != null) {
                owner.onFinish(flow);
            }
        }
    }
}
