/*
 * Runs one child state at a time for a parent state. startChild pauses this state and builds the
 * child by resolving the requested class through the layout holder. It then calls that class's
 * constructor taking a HierarchicalState, passing this, stores the result in childStateManager and
 * starts it. When this state is resumed, the child's substate decides what follows: an idle child
 * is started, and a failed child clears the reference and fails this state. A finished state is
 * passed to shouldPropagate, which finishes this state for FinishingCommand instances. A child
 * that cannot be built also makes this state fail.
 */
package tv.belsario.repackaged;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import tv.belsario.utils.Logger;

public class ChildStateHandler extends CardControllerFlow {

    public ChildStateHandler(HierarchicalState parent) {
        super(parent);
    }

    /**
     * Returns null when the resolved class has no HierarchicalState constructor or construction
     * throws. The stack trace is printed, so callers must check for null.
     */
    public HierarchicalState newChildInstance (Class childClass) {

        Class implChildClass
                = UiConfigRegistry.getLayoutHolder().resolveClass(childClass);

        HierarchicalState childInstance = null;
        try {
            Constructor childConstructor = implChildClass.getDeclaredConstructor(HierarchicalState.class);
            childInstance = (HierarchicalState) childConstructor
                    .newInstance(this);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return childInstance;
    }

    protected void onChildFailed() {
        // The failed child is dropped before this state fails, so a later resume finds no child
        // and returns false.
        childStateManager = null;
        onFailure();
    }

    protected boolean shouldPropagate(HierarchicalState child) {

        // A FinishingCommand ends this state and stops propagation. Any other child returns true,
        // which lets the caller propagate it.
        if (child instanceof FinishingCommand) {
            this.onFinish(child);
            return false;
        }

        return true;
    }

    protected void startChild(Class childClass) {

        pause();

        HierarchicalState tmpChild = newChildInstance(childClass);

        if (tmpChild != null) {
            childStateManager = tmpChild;
            childStateManager.start();
        } else {
            Logger.e(logTag, "Error starting child");
            onFailure();
        }
    }

    @Override
    public boolean resume(HierarchicalState from) {

        // If the base resume refuses, the child is not inspected at all.
        if (super.resume(from) == false) {
            return false;
        }

        if (childStateManager == null) {
            Logger.d(logTag, "Resume called when child is nil!");
            return false;
        } else {
            switch (childStateManager.subState) {

                case RESUMED:
                    Logger.d(logTag, "Resume called when child is resumed!");
                    break;
                case IDLE:
                    childStateManager.start();
                    break;
                case STOPPED:
                    Logger.d(logTag, "Resume called when child is stopped!");
                    break;
                case FAILED:
                    onChildFailed();
                    break;
                case FINISHED:
                    // The state passed in as from, not the stored child, is the one checked for
                    // FinishingCommand.
                    shouldPropagate(from);
                    break;
                default:
                    break;
            }
        }

        return true;
    }
}
