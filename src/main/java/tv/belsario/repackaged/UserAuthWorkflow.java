/*
 * Runs a two-step child workflow. start launches UserAuthStateManager; when that child propagates,
 * shouldPropagate starts ConnectionRouterState, and that child's own propagation ends this
 * workflow through onFinish.
 */
package tv.belsario.repackaged;

import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;

public class UserAuthWorkflow extends ChildStateHandler {

	public UserAuthWorkflow(HierarchicalState parent) {
		super(parent);
	}


	/*
	 * Overriding <code>shouldPropagate</code> to move from
	 * <code>UserAuthStateManager</code> to <code>ConnectionRouterState</code>
	 * and finish after it.
	 */
	@Override
	protected boolean shouldPropagate(HierarchicalState state) {
		boolean handled = false;
		if (super.shouldPropagate(state)) {

			if (childStateManager instanceof UserAuthStateManager) {
				// Start ConnectionRouterState after UserAuthStateManager runs
				startChild(ConnectionRouterState.class);
			}
			else if (childStateManager instanceof ConnectionRouterState) {
				onFinish();
			}
			// Any propagation the parent accepts counts as handled, even from a child of neither
			// type.
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean start(HierarchicalState fromState) {
		if (super.start(fromState)) {
			startChild(UserAuthStateManager.class);
			return true;
		}
		return false;
	}
}
