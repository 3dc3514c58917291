/*
 * Asks a discovered device over HTTP whether a given app is installed, and reports a Boolean
 * through the command callback. action checks its inputs, then issues an async GET to the device's
 * query/apps endpoint. The XML response handler holds an AppQueryResult for the app id, and its
 * success path passes that result's installed flag to the callback.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstalledCommand extends Command {

    private SsdpServiceInstance device;
    private String appId;


    public AppInstalledCommand(SsdpServiceInstance device, String ecpAppId) {
        super();
        this.device = device;
        this.appId = ecpAppId;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        // Fails at once, without sending any request, when the app id, the device or its
        // application URL is missing.
        if (appId == null || device == null || device.applicationUrl == null) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "ECP service or appId is null"));
            return;
        }
        final AppQueryResult result = new AppQueryResult(appId);
        final String url = (device.applicationUrl + "query/apps");
        Logger.v(LOG_TAG, "Querying for app url " + url);
        AsyncHttp.getInstance().get(url, new AsyncXMLHttpResponseHandler<AppQueryResult>(result) {
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                Logger.d(AppInstalledCommand.this.LOG_TAG, "Success: app with id " + appId + " installed? " + result.installed);
                callback.onSuccess(result.installed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                Logger.w(AppInstalledCommand.this.LOG_TAG, "Failed query apps command");
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown ECP error check if app is available"));
            }
        });
    }
}
