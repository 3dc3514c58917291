package tv.belsario.repackaged;

public class EventExtension extends DeviceClientDelegate {

    public EventExtension(DeviceClient client) {
        super(client);
    }

    @Override
    public void start(VideoInfo videoInfo, long position) {
        // Metrics are logged only after the delegate call returns, so a throwing start logs
        // nothing.
        super.start(videoInfo, position);

        MetricsLogger.logNewTvView(videoInfo);
    }

}
