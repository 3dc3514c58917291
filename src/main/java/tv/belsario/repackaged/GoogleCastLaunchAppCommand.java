/*
 * Asks the Cast API to launch a receiver app through the shared GoogleApiClient held by
 * GoogleCastFacade. action() checks that the client exists and is connected, builds launch options
 * from the receiver-compatible flag, and registers a result callback. That callback turns a
 * successful result into the session id and a failed one into a COMMAND_FAILED error. Client
 * problems are reported at once as GENERIC_ERROR.
 */
package tv.belsario.repackaged;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Launches a Google Cast receiver app by its app id and completes with the session id of the
 * launched application.
 */
public class GoogleCastLaunchAppCommand extends Command<String> {

    /**
     * Passed to launchApplication as the receiver app id; the log line calls it appStoreID.
     */
    private String appId;
    private boolean receiverCompatible;

    /**
     * isReceiverCompatible is passed through unchanged as the LaunchOptions
     * androidReceiverCompatible flag.
     */
    public GoogleCastLaunchAppCommand(String appId, boolean isReceiverCompatible) {
        this.appId = appId;
        // Stored as given and read only when action builds the launch options.
        receiverCompatible = isReceiverCompatible;
    }

    @Override
    protected void action(final ICommandCallback commandCallback) {

        // The client is read from the facade each time action runs, so it reflects the facade's
        // current connection.
        GoogleCastFacade googleCastFacade = GoogleCastFacade.getInstance();

        GoogleApiClient googleApiClient = googleCastFacade.getGoogleApiClient();

        // Fails fast with GENERIC_ERROR, without calling the Cast API, when the client is null or
        // not connected.
        if (googleApiClient == null) {
            String errorMsg = "Trying to launch Google Cast App when GoogleApiClient is null!";

            Logger.w(LOG_TAG, errorMsg);

            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        }

        // A client that exists but has not finished connecting also fails here; the code does not
        // wait for the connection.
        if (!googleApiClient.isConnected()) {
            String errorMsg = "Trying to launch Google Cast App when GoogleApiClient is not connected!";

            Logger.w(LOG_TAG, errorMsg);

            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }

        Logger.d(LOG_TAG, "Launching app with appStoreID=" + appId + "appType " + receiverCompatible);

        // Only the Android receiver compatibility flag is set; every other launch option keeps its
        // builder default.
        LaunchOptions options =
                new LaunchOptions.Builder()
                        .setAndroidReceiverCompatible(receiverCompatible)
                        .build();
        // The result arrives later through the ResultCallback; action returns before either
        // callback method is invoked.
        Cast.CastApi.launchApplication(googleApiClient, appId, options)
                .setResultCallback(
                        new ResultCallback<Cast.ApplicationConnectionResult>() {
                            @Override
                            public void onResult(Cast.ApplicationConnectionResult result) {
                                // The status decides the branch; nothing else in the result is
                                // read before it.
                                Status status = result.getStatus();
                                if (status.isSuccess()) {
                                    ApplicationMetadata applicationMetadata =
                                            result.getApplicationMetadata();
                                    String sessionId = result.getSessionId();
                                    String applicationStatus = result.getApplicationStatus();
                                    // wasLaunched tells a fresh launch from joining an app that
                                    // was already running, but both count as success here.
                                    boolean wasLaunched = result.getWasLaunched();

                                    Logger.d(LOG_TAG,
                                            "Received sessionID ="
                                                    + sessionId
                                                    + " wasLaunched="
                                                    + wasLaunched
                                                    + " appStatus="
                                                    + applicationStatus
                                                    + " appData="
                                                    + applicationMetadata.toString());

                                    // Success completes with the session id only; the metadata,
                                    // status and wasLaunched values are just logged.
                                    if (commandCallback != null) {
                                        commandCallback.onSuccess(sessionId);
                                    }


                                } else {

                                    // The failure message is the status message, or empty when
                                    // there is no status, and is reported as COMMAND_FAILED.
                                    String errorMsg = "";
                                    // Only the status message is carried into the error; the
                                    // status code is dropped.
                                    if (result.getStatus() != null) {
                                        errorMsg = result.getStatus().getStatusMessage();
                                    }
                                    // Launch failures are logged at error level, while a missing
                                    // or unconnected client logs only a warning.
                                    Logger.e(LOG_TAG, "error launching app: error = " + errorMsg);

                                    if (commandCallback != null) {
                                        // COMMAND_FAILED separates a rejected launch from the
                                        // GENERIC_ERROR used for client problems.
                                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMsg));
                                    }
                                }
                            }
                        }); // resultcallback
    }
}
