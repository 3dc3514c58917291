/*
 * Fetches video information for one guid as a Command. action moves the work to a background task
 * through AsyncManager and asks the context's SmartPlayAdapter for the info. Success and failure
 * are passed to the caller's callback unchanged, so it fires on whatever thread the adapter
 * reports on.
 */
package tv.belsario.repackaged;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class VideoInfoCommand extends Command<Object> {

    private String guid;

    public VideoInfoCommand(String guid) {
        this.guid = guid;
    }

    @Override
    protected void action(final ICommandCallback<Object> callback) {
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                BelsarioContext.getInstance().getSmartPlayAdapter().getVideoInfoByGUID(guid, new ICommandCallback<Object>() {
                    @Override
                    public void onSuccess(Object s) {
                        callback.onSuccess(s);
                    }

                    @Override
                    public void onFailure(BelsarioError belsarioError) {
                        callback.onFailure(belsarioError);
                    }
                });
            }
        });
    }

    @Override
    public void execute(ICommandCallback<Object> callback) {
        // This override adds nothing and defers to the base Command.
        super.execute(callback);
    }
}
