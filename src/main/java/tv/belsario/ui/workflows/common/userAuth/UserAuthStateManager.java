/*
 * Runs as one child step under a parent state. start first lets the base class decide whether the
 * step may begin, then ends the step with exactly one call to onFinish or onFailure and returns
 * true. Each decision reads the global singletons (the context's adapters, the current video
 * model, the instance holder) at the moment start runs.
 */
package tv.belsario.ui.workflows.common.userAuth;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.IAuthenticationAdapter;
import tv.belsario.api.IAuthorizationAdapter;
import tv.belsario.repackaged.ChildStateHandler;
import tv.belsario.repackaged.CurrentVideoModel;
import tv.belsario.repackaged.HierarchicalState;
import tv.belsario.repackaged.InstanceHolder;
import tv.belsario.repackaged.VideoInfo;
import tv.belsario.utils.Logger;

/**
 * The user sign-in step of a workflow. Without an authentication adapter (the host app signs
 * nobody in through the SDK) it passes at once. With one, a signed-out user stops the workflow
 * and the selected device is kept as pending, so the workflow can continue when the host app
 * reports the completed sign-in; a signed-in user who may not play the requested video also
 * stops it.
 */
public class UserAuthStateManager extends ChildStateHandler {

    public UserAuthStateManager(HierarchicalState parent) {
        super(parent);
    }

    @Override
    public boolean start(HierarchicalState fromState) {
        // A false from the base start is passed on without calling onFinish or onFailure.
        if (!super.start(fromState)) {
            return false;
        }

        IAuthenticationAdapter authentication = BelsarioContext.getInstance().getAuthenticationAdapter();
        if (authentication == null) {
            onFinish();
            return true;
        }

        if (authentication.getUserAuthenticationStatus() == null) {
            Logger.d(logTag, "User not signed in: waiting for the host app's sign-in");
            // The selected device is copied to pending before failing, so it is still known once
            // the workflow has stopped.
            InstanceHolder.getInstance().setPendingDevice(InstanceHolder.getInstance().getSelectedDevice());
            onFailure();
            return true;
        }

        IAuthorizationAdapter authorization = BelsarioContext.getInstance().getAuthorizationAdapter();
        VideoInfo requested = CurrentVideoModel.getInstance().getRequestedVideo();
        // With no authorization adapter or no requested video the user is let through; only an
        // explicit refusal fails the step.
        if (authorization != null && requested != null
                && !authorization.isUserAuthorizedToPlay(requested.getAppVideo())) {
            Logger.d(logTag, "User not authorized to play the requested video");
            onFailure();
            return true;
        }

        onFinish();
        return true;
    }
}
