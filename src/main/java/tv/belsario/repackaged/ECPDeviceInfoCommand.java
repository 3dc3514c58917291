/*
 * Command that requests a device's /query/device-info resource over HTTP and reports the outcome
 * through the command callback. The URL reuses the scheme, host and port of the device's
 * applicationUrl, and the reply goes to a DeviceInfoXmlHandler built for that device. Success
 * reports true; any failure reports a GENERIC_ERROR.
 */
package tv.belsario.repackaged;

import android.net.Uri;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ECPDeviceInfoCommand extends Command {

    private SsdpServiceInstance device;

    public ECPDeviceInfoCommand(SsdpServiceInstance device) {
        this.device = device;
    }

    @Override
    protected void action(ICommandCallback callback) {
        final DeviceInfoXmlHandler responseHandler = new DeviceInfoXmlHandler(device);

        String url = Uri.parse(device.applicationUrl)
                .buildUpon()
                .path("/query/device-info")
                .build()
                .toString();

        // action returns right after issuing the request; the callback is invoked later from the
        // response handler.
        AsyncHttp.getInstance().get(url, new AsyncXMLHttpResponseHandler<DeviceInfoXmlHandler>(responseHandler) {
            //
            // Async response handler
            //
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                Logger.d(ECPDeviceInfoCommand.this.LOG_TAG, "Success getting deviceinfo");

                // Notify success
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable) {
                Logger.w(ECPDeviceInfoCommand.this.LOG_TAG, "Failed getting deviceinfo");

                // Notify failure
                callback.onFailure(BelsarioError.newError(
                        "GENERIC_ERROR", "ECPDeviceInfoCommand failed"));
            }
        });

    }

}
