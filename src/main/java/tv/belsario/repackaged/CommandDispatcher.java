/*
 * Forwards a key to the session's device controller; with no session or no controller the key is
 * dropped and the callback is never called.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;

public class CommandDispatcher {
	public ScreenDevice session;

	public void dispatch(KeyCode key, ICommandCallback<Boolean> callback) {
		ScreenDevice session = this.session;
		if (session != null) {
			DeviceController controller = session.deviceController;
			if (controller != null) {
				controller.sendKey(key, callback);
			}
		}
	}
}
