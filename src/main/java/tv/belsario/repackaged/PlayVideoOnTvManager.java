/*
 * Runs one playback step inside a hierarchy of states. start returns false at once when the
 * superclass start refuses. Otherwise it finishes immediately if CurrentVideoModel has no
 * requested video, or asks CurrentVideoModel to start that video and ends the state from the
 * callback.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Sync receiver state that starts the requested video on the connected screen when it starts,
 * then finishes. With no requested video it finishes at once. Sync messages are ignored, as in
 * NoOpSyncReceiver.
 */
public class PlayVideoOnTvManager extends NoOpSyncReceiver {

    public PlayVideoOnTvManager(HierarchicalState parent) {
        super(parent);
    }

    @Override
    public boolean start(HierarchicalState parent) {
        if (!super.start(parent)) {
            return false;
        }

        if (CurrentVideoModel.getInstance().getRequestedVideo() == null) {
            Logger.d(logTag, "No requested video to play on the screen");
            onFinish();
            return true;
        }

        CurrentVideoModel.getInstance().startFromModel(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                onFinish();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(logTag, "Playing the requested video on the screen failed: " + error);
                // The call is qualified because inside the anonymous class an unqualified
                // onFailure would resolve to the callback's own onFailure(BelsarioError), not the
                // state's method.
                PlayVideoOnTvManager.this.onFailure();
            }
        });
        return true;
    }
}
