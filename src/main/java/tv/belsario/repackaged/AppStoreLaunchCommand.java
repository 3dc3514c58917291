/*
 * Launches a content item on a device with one HTTP POST and reports the outcome to the command
 * callback. A 2xx reply gives Boolean.TRUE; any other reply gives a GENERIC_ERROR.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppStoreLaunchCommand extends Command {
	private String contentId;
	private String baseUrl;

	public AppStoreLaunchCommand(String contentId, String url) {
		this.contentId = contentId;
		this.baseUrl = url;
	}

	@Override
	protected void action(final ICommandCallback callback) {
		// baseUrl is joined with no separator, so it must end in "/". contentId is appended as
		// given, with no URL encoding; for example, contentId "42" gives baseUrl +
		// "launch/11?contentID=42".
		String getUrlString = this.baseUrl + "launch/11?contentID="
				+ this.contentId;
		Logger.v(LOG_TAG, "Launching Appstore " + getUrlString);

		AsyncHttp client = AsyncHttp.getInstance();
		client.post(getUrlString, null, "", "text/plain", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The success handler can still receive a status outside 200–299, and such a
				// status is reported as a failure rather than a success.
				if (statusCode < 200 || statusCode >= 300) {
					Logger.w(AppStoreLaunchCommand.this.LOG_TAG, "Failed launching appstore (got success but status > 300)");
					callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECP error launching app store"));
					return;
				}
				Logger.d(AppStoreLaunchCommand.this.LOG_TAG, "Launching Appstore success");
				callback.onSuccess(Boolean.TRUE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Logger.w(AppStoreLaunchCommand.this.LOG_TAG, "Failed launching appstore");
				callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown ECP error launching app store"));
			}
		});
	}
}
