/*
 * Shows a card that compares the video now playing with a requested one, and lets the user confirm
 * or cancel the switch. onCreate loads a format string and default titles. onViewCreated binds the
 * two television views, the text view and both buttons. onResume and refresh read both videos from
 * CurrentVideoModel, send each URL to its television view and fit each title into the shared
 * details text. The buttons only forward the choice to the controller, onSkip for cancel and
 * onInstall for confirm, when a controller is set.
 */
package tv.belsario.repackaged;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SwitchVideoFragment extends BaseFragment<PlayerCardContract.Listener> implements View.OnClickListener, PlayerCardContract.Presenter {

    private static final String TAG = "x1";

    private String detailsFormat;
    private String currentVideoTitle;
    private String requestedVideoTitle;

    private TextView bodyTextView;
    private BelsarioTelevisionView currentVideoView;
    private BelsarioTelevisionView requestedVideoView;

    @Override
    public void refresh() {
        // Needs onCreate and onViewCreated to have run first, since it formats with detailsFormat
        // and writes to the bound views.
        refreshVideos();
    }

    private void cancelSwitch() {
        PlayerCardContract.Listener l = getController();
        // When getController returns null, the click is dropped.
        if(l!=null) {
            l.onSkip();
        }
    }

    private void refreshCurrentVideo() {
        // get current playing video from CurrentVideoModel
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        // With no current video the title keeps its previous value, which is the onCreate default
        // on first use, and only the text is rebuilt.
        if (currentVideo != null) {
            Logger.d(TAG,"Current Video Info = " + currentVideo.toString());
            String url = currentVideo.getUrl();
            // An empty URL skips the television view but still updates the title.
            if (!url.isEmpty()) {
                currentVideoView.sendCommand(url, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        // The view is cleared only after sendCommand reports success; failures are
                        // ignored.
                        currentVideoView.clear();
                    }
                    @Override
                    public void onFailure(BelsarioError error) { }
                });
            }
            // A non-empty title is wrapped in single quotes, so Sunset becomes 'Sunset'; an empty
            // title falls back to A video.
            currentVideoTitle = !currentVideo.getTitle().isEmpty() ? "'" + currentVideo.getTitle() + "'" : "A video";
        }

        updateDetailsText();
    }

    private void updateDetailsText() {
        // Passes the current title first and the requested title second, so with the defaults the
        // arguments are A video and the requested video.
        String details = String.format(detailsFormat, currentVideoTitle, requestedVideoTitle);
        bodyTextView.setText(details);
    }

    private void refreshVideos() {
        // Each of the two refreshes rebuilds the details text, so it is set twice here, and only
        // the second pass carries both new titles.
        refreshRequestedVideo();
        refreshCurrentVideo();
    }

    private void refreshRequestedVideo() {
        // get requested video from CurrentVideoModel
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        if (requestedVideo != null) {
            Logger.d(TAG,"Requested Video Info = " + requestedVideo.toString());
            String url = requestedVideo.getUrl();
            if (!url.isEmpty()) {
                requestedVideoView.sendCommand(url, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        requestedVideoView.clear();
                    }
                    @Override
                    public void onFailure(BelsarioError error) { }
                });
            }
            // Here the empty-title fallback is requested video, without the article used in the
            // onCreate default.
            requestedVideoTitle = !requestedVideo.getTitle().isEmpty() ? "'" + requestedVideo.getTitle() + "'" : "requested video";
        }

        updateDetailsText();
    }

    private void confirmSwitch() {
        PlayerCardContract.Listener l = getController();
        if(l!=null) {
            l.onInstall();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel returns early; any id other than the two buttons is ignored.
        if (id == R.id.vzb_switchVideo_cancelButton) {
            cancelSwitch();
            return;
        }
        if (id == R.id.vzb_switchVideo_confirmSwitchButton) {
            confirmSwitch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        // Loaded once per creation; every later text update reuses this format.
        detailsFormat = resources.getString(R.string.vzb_video_switch_details);
        currentVideoTitle = "A video";
        requestedVideoTitle = "the requested video";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_switch_video, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so the card shows the model's current state each time the
        // fragment comes back.
        refreshVideos();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) view.findViewById(R.id.vzb_switchVideo_cancelButton)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.vzb_switchVideo_confirmSwitchButton)).setOnClickListener(this);
        // These views must be bound before any refresh; onResume, which runs the first refresh,
        // comes after this method in the fragment lifecycle.
        currentVideoView = view.findViewById(R.id.vzb_switchVideo_currentVideoTelevisionView);
        requestedVideoView = view.findViewById(R.id.vzb_switchVideo_requestedVideoTelevisionView);
        bodyTextView = view.findViewById(R.id.vzb_switchVideo_bodyTextView);
    }
}
