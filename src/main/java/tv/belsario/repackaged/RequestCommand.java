/*
 * Command that, when run, queues a WebOsAppStoreLaunchCommand for the stored app id on a WebSocket
 * command queue.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class RequestCommand extends Command {

    private String appId;
    private WebSocketCommandQueue channel;

    public RequestCommand(WebSocketCommandQueue channel, String appId){
        this.channel = channel;
        this.appId = appId;
    }

    /**
     * Returns as soon as the request is queued. The callback is handed to the queued command,
     * which completes it later.
     */
    @Override
    protected void action(ICommandCallback callback) {
        WebOsAppStoreLaunchCommand request = new WebOsAppStoreLaunchCommand(appId, callback);
        channel.addCommand(request);
    }
}
