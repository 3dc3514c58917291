package tv.belsario.repackaged;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class RequestCommand extends Command {

    private String message;
    private WebSocketCommandQueue channel;

    public RequestCommand(WebSocketCommandQueue channel, String message){
        this.channel = channel;
        this.message = message;
    }

    @Override
    protected void action(ICommandCallback callback) {
        WebOsAppStoreLaunchCommand request = new WebOsAppStoreLaunchCommand(message, callback);
        channel.addCommand(request);
    }
}
