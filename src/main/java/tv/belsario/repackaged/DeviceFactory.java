/*
 * Builds a CommandDispatcher tied to the given session. For a ROKU device type it wraps that
 * dispatcher in a KeyPressSender, whose sender field points back to it. A null session yields
 * null.
 */
package tv.belsario.repackaged;

/**
 * Creates the command dispatcher for a device; Roku devices get a key press sender.
 */
public class DeviceFactory {

    public static CommandDispatcher create(ScreenDevice session) {
        if (session == null) {
            return null;
        }

        CommandDispatcher commandController = null;

        CommandDispatcher commandDispatcher = new CommandDispatcher();
        commandDispatcher.session = session;

        DeviceType deviceType = session.getDeviceType();

        switch (deviceType) {
            case ROKU:
                KeyPressSender keyPressSender = new KeyPressSender();
                keyPressSender.sender = commandDispatcher;
                commandController = keyPressSender;
                break;
            default:
                commandController = commandDispatcher;
                break;
        }
        return commandController;
    }
}
