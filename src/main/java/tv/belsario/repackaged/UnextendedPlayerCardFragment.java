/*
 * Shows the compact player card: the current video's title, subtitle and image, a device status
 * view with a disconnect button, and an optional extend button. onViewCreated builds the extend
 * button, wires both buttons to the controller, applies cached insets and registers a local
 * receiver for insets changes. onDestroyView unregisters that receiver. The device, its connection
 * state and the video are pulled from shared singletons on resume and whenever the controller
 * reports a device or video change.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceStatusView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.Logger;

public class UnextendedPlayerCardFragment extends BaseFragment<PairingContract.PairingCardCallbacks> implements PairingContract.PairingCardView {

    private static final String TAG = "UnextendedPlayerCardFragment";

    private View rootView;

    private TitledImageView titledImage;

    private BelsarioImageButton extendButton;

    private DeviceStatusView deviceStatusView;

    /**
     * Kept so that hideExtendButton, called before the view exists, still takes effect when
     * onViewCreated creates the button.
     */
    private boolean extendVisible = true;

    /**
     * Reapplies cached insets on each INSETS_CHANGED broadcast; the null check skips broadcasts
     * that arrive before onViewCreated has set rootView.
     */
    private final BroadcastReceiver insetsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction() + " - " + intent.getExtras() + " rootView: " + rootView);
            if (rootView == null) {
                Logger.w(TAG, "rootView is null");
                return;
            }
            applyCachedInsets();
        }
    };

    /**
     * Both click listeners look up the controller at click time and do nothing when none is
     * attached.
     */
    private View.OnClickListener extendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PairingContract.PairingCardCallbacks callback = getController();
            if (callback != null) {
                callback.onExtendPlayerPressed();
            }
        }
    };

    private View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PairingContract.PairingCardCallbacks callback = getController();
            if (callback != null) {
                callback.disconnect();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_unextended_player_card, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView: unregistering receiver, context = " + getContext());
        unregisterInsetsReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDevice();
        updateDeviceState();
        updateVideoInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created in code with the extend-button style attribute, then added to the titled image
        // as an action button.
        extendButton = new BelsarioImageButton(getActivity(), null, R.attr.vzb_playerExtendButtonStyle);
        extendButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_extend));
        extendButton.setOnClickListener(extendClickListener);
        extendButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_player_controls_button));
        extendButton.setVisibility(extendVisible ? View.VISIBLE : View.GONE);

        titledImage = (TitledImageView) view.findViewById(R.id.unextendedPlayer_titledImage);
        titledImage.addActionButton(extendButton);

        deviceStatusView = (DeviceStatusView) view.findViewById(R.id.unextendedPlayer_device_status);
        deviceStatusView.setOnDisconnectionButtonClickListener(disconnectClickListener);
        deviceStatusView.setDisconnectionButtonVisible(true);

        // Must be set before applyCachedInsets and registerInsetsReceiver, which use rootView and
        // its context.
        rootView = view;

        applyCachedInsets();

        registerInsetsReceiver();
    }

    public void hideExtendButton() {
        extendVisible = false;
        if (extendButton != null) {
            extendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until some insets have been cached; otherwise applies them to rootView with the
     * fixed arguments below.
     */
    private void applyCachedInsets() {
        if (InsetsCache.getCachedInsets() != null) {
            Logger.d(TAG, "onViewCreated: Applying cached insets: " + InsetsCache.getCachedInsets());
            InsetsCache.applyInsets(rootView, 0, 0,
                    0, 0, false, true, false,
                    true, true);
        }
    }

    /**
     * Unregistering first means that when the view is created again, the earlier registration is
     * replaced rather than added to.
     */
    private void registerInsetsReceiver() {
        Logger.d(TAG,"onViewCreated: Unregistering receiver first");
        unregisterInsetsReceiver();
        Logger.d(TAG,"onViewCreated: Registering receiver for insets changed event");
        final IntentFilter intentFilter = new IntentFilter("tv.belsario.action.INSETS_CHANGED");
        LocalBroadcastManager.getInstance(rootView.getContext()).registerReceiver(insetsReceiver, intentFilter);
    }

    private void unregisterInsetsReceiver() {
        // Skipped when the fragment has no context, so a call after detaching does not throw.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(insetsReceiver);
        }
    }

    /**
     * Reads the current device at call time; before the view exists deviceStatusView is null and
     * nothing is updated.
     */
    private void updateDevice() {
        ScreenDevice device = InstanceHolder.getInstance().getCurrentDevice();
        if (deviceStatusView != null) {
            deviceStatusView.setDevice(device);
        }
    }

    private void updateDeviceState() {
        DeviceStateManager.ConnectionState deviceState = InstanceHolder.getInstance().getState();
        if (deviceStatusView != null) {
            deviceStatusView.setState(deviceState);
        }
    }

    /**
     * A null current video leaves the old title and image in place but marks the status view as
     * not playing.
     */
    private void updateVideoInfo() {
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        if (videoInfo != null) {
            if (titledImage != null) {
                titledImage.setTitle(videoInfo.getTitle());
                titledImage.setSubTitle(videoInfo.getSubTitle());
                titledImage.setImageUrl(videoInfo.getImageUrl());
            }
        }
        if (deviceStatusView != null) {
            deviceStatusView.setIsPlayingVideo(videoInfo != null);
        }
    }

    /**
     * Called by the controller; refreshes only device and state, while the video is refreshed
     * through onVideoChanged.
     */
    @Override
    public void onDeviceChanged() {
        updateDevice();
        updateDeviceState();
    }

    @Override
    public void onVideoChanged() {
        updateVideoInfo();
    }
}
