/*
 * Chooses the client for a device from the SDK context's paused state: a session while paused,
 * otherwise a controller.
 */
package tv.belsario.repackaged;

import tv.belsario.api.BelsarioContext;

public class ConnectionFactory {

    public static DeviceClient createClient(ScreenDevice device) {
        if (BelsarioContext.getInstance().isPaused()) {
            return DeviceSessionFactory.createSession(device);
        } else {
            return DeviceControllerFactory.createController(device);
        }
    }

}
