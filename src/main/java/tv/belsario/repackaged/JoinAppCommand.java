/*
 * A Command whose action gets the shared GoogleApiClient from GoogleCastFacade, checks that it
 * exists and is connected, and calls Cast.CastApi.joinApplication with the stored app id. The
 * result arrives later in a ResultCallback. On success it passes the joined session id to
 * onSuccess; otherwise it passes a COMMAND_FAILED error carrying the status message to onFailure.
 */
package tv.belsario.repackaged;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Joins a Google Cast receiver app that is already running, by its app id, and completes with the
 * session id of the joined application.
 */
public class JoinAppCommand extends Command<String> {

    private String appId;

    public JoinAppCommand(String appId) {
        this.appId = appId;
    }

    @Override
    protected void action(final ICommandCallback commandCallback) {

        GoogleApiClient googleApiClient = GoogleCastFacade.getInstance().getGoogleApiClient();

        // Both precondition checks report GENERIC_ERROR right away and return before any Cast call
        // is made.
        if (googleApiClient == null) {
            Logger.w(LOG_TAG, "Trying to join Google Cast App when GoogleApiClient is null!");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        }

        if (!googleApiClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to join Google Cast App when GoogleApiClient is not connected!");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }

        Logger.d(LOG_TAG, "Joining app with appStoreID=" + appId);

        // action returns as soon as the callback is registered. The command completes only when
        // onResult fires.
        Cast.CastApi.joinApplication(googleApiClient, appId)
                .setResultCallback(
                        new ResultCallback<Cast.ApplicationConnectionResult>() {
                            @Override
                            public void onResult(Cast.ApplicationConnectionResult result) {
                                Status status = result.getStatus();
                                if (status.isSuccess()) {
                                    // The command's result is the session id of the joined app,
                                    // not the app id it was given.
                                    String sessionId = result.getSessionId();
                                    Logger.d(LOG_TAG, "Joined sessionID =" + sessionId
                                            + " appStatus=" + result.getApplicationStatus());
                                    if (commandCallback != null) {
                                        commandCallback.onSuccess(sessionId);
                                    }
                                } else {
                                    String errorMsg = status.getStatusMessage();
                                    // A missing status message becomes an empty string, so neither
                                    // the log nor the error text ever contains null.
                                    if (errorMsg == null) {
                                        errorMsg = "";
                                    }
                                    Logger.e(LOG_TAG, "error joining app: error = " + errorMsg);
                                    if (commandCallback != null) {
                                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMsg));
                                    }
                                }
                            }
                        });
    }
}
