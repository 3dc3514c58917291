package tv.belsario.repackaged;

public class EventExtension extends DeviceClientDelegate {

    public EventExtension(DeviceClient client) {
        super(client);
    }

    @Override
    public void setVideo(VideoInfo videoInfo, long position) {
        // Metrics are logged only after the delegate call returns, so a throwing setVideo logs
        // nothing.
        super.setVideo(videoInfo, position);

        MetricsLogger.logNewTvView(videoInfo);
    }

}
