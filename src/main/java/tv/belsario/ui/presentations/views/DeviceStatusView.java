/*
 * A themed status panel for a screen device, with status text, device info, an audio slider, a
 * progress indicator and a disconnect/cancel button. setState maps each
 * DeviceStateManager.ConnectionState to status text and a button label from ConfigFacade. It also
 * shows or hides the progress indicator. progressStyle, read from attributes during construction,
 * chooses between an animated icon and an indeterminate spinner. setDevice feeds the device info
 * view and the audio slider, and the showAudioControlSeekBar attribute can keep the slider hidden.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.repackaged.ConfigFacade;
import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.repackaged.DeviceStateManager;

public class DeviceStatusView extends FrameLayout {
  /**
   * This annotation is kept only in source. It marks progressStyle, whose values are the two
   * constants below.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface SpinnerStyle {
  }

  /**
   * These values match the integers read from the vzb_statusProgressStyle attribute.
   */
  public static final int STYLE_ANIMATED_ICON = 0;
  public static final int STYLE_PROGRESS_SPINNER = 1;

  private AudioControlSeekBar audioControlSeekBar;
  private BelsarioProgressSpinner progressSpinner;
  private BelsarioAnimatedIconView animatedIconView;
  private BelsarioButton disconnectButton;
  private BelsarioTextView connectionStatusView;
  private DeviceInfoView deviceInfoView;

  /**
   * When the attribute sets this to false, setAudioControlVisible hides the slider even when asked
   * to show it.
   */
  private boolean showAudioControlSeekBar = true;
  private boolean isPlayingVideo;

  @SpinnerStyle
  private int progressStyle = STYLE_ANIMATED_ICON;

  public DeviceStatusView(Context context) {
    this(context, null);
  }

  public DeviceStatusView(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.vzb_deviceStatusViewStyle);
  }

  public DeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context, attrs, defStyleAttr, 0);
  }

  public void setAudioControlVisible(boolean visible) {
    // The slider is visible only when both flags are true. For example, attribute false with
    // visible true gives GONE.
    audioControlSeekBar.setVisibility(showAudioControlSeekBar && visible ? View.VISIBLE : View.GONE);
  }

  /**
   * A null device is ignored, so the previous device and slider state remain.
   */
  public void setDevice(ScreenDevice device) {
    if (device != null) {
      deviceInfoView.setDevice(device);
      audioControlSeekBar.setDeviceController(device.deviceController);
      setAudioControlVisible(true);
    }
  }

  /**
   * Records whether video is playing; when it is, the view switches to the connected state.
   */
  public void setIsPlayingVideo(boolean playing) {
    this.isPlayingVideo = playing;
    // Setting false only records the flag and leaves the displayed state unchanged.
    if (playing) {
      setState(DeviceStateManager.ConnectionState.SCREEN_CONNECTED);
    }
  }

  public void setOnDisconnectionButtonClickListener(OnClickListener listener) {
    disconnectButton.setOnClickListener(listener);
  }

  public void setDisconnectionButtonVisible(boolean visible) {
    disconnectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setState(DeviceStateManager.ConnectionState connectionState) {
    // Defaults before the switch: the status text is the connecting text and the button label is
    // the cancel label. Cases that set only statusText keep the cancel label.
    String buttonLabel = ConfigFacade.getInstance().getDeviceStatusConnectingText();
    String statusText = buttonLabel;
    buttonLabel = ConfigFacade.getInstance().getDeviceStatusCancelLabel();
    switch (connectionState) {
      case SCREEN_SELECTED:
        statusText = ConfigFacade.getInstance().getDeviceStatusSelectedText();
        showSpinner();
        break;
      case SCREEN_POWER_ON_STARTED:
        statusText = ConfigFacade.getInstance().getDeviceStatusPoweringOnText();
        showSpinner();
        break;
      case SCREEN_PAIRING_STARTED:
        statusText = ConfigFacade.getInstance().getDeviceStatusPairingText();
        showSpinner();
        break;
      case SCREEN_INSTALL_STARTED:
        statusText = ConfigFacade.getInstance().getDeviceStatusInstallingText();
        showSpinner();
        break;
      case SCREEN_APP_LAUNCH_STARTED:
        statusText = ConfigFacade.getInstance().getDeviceStatusLaunchingText();
        showSpinner();
        break;
      case SCREEN_CONNECTION_STARTED:
        statusText = ConfigFacade.getInstance().getDeviceStatusConnectingText();
        showSpinner();
        break;
      // This is the only state that shows the disconnect label and hides the progress indicators.
      case SCREEN_CONNECTED:
        statusText = ConfigFacade.getInstance().getDeviceStatusConnectedText();
        buttonLabel = ConfigFacade.getInstance().getDeviceStatusDisconnectLabel();
        hideSpinners();
        break;
      // These states change only the text. Whatever indicator is showing stays as it is.
      case DISCONNECTED:
      case PHONE_CONNECTED:
        statusText = ConfigFacade.getInstance().getDeviceStatusNotConnectedText();
        break;
      // Other states show the connecting text with the cancel label and a spinner.
      default:
        statusText = ConfigFacade.getInstance().getDeviceStatusConnectingText();
        buttonLabel = ConfigFacade.getInstance().getDeviceStatusCancelLabel();
        showSpinner();
        break;
    }

    connectionStatusView.setText(statusText);
    disconnectButton.setText(buttonLabel);
  }

  /**
   * The icon animation is stopped only when the icon was visible.
   */
  private void hideSpinners() {
    if (animatedIconView != null) {
      boolean shouldHide = (animatedIconView.getVisibility() != View.GONE);
      if (shouldHide) {
        animatedIconView.setVisibility(View.GONE);
        animatedIconView.stopAnimation();
      }
    }

    if (progressSpinner != null & progressSpinner.getVisibility() != View.GONE) {
      progressSpinner.setVisibility(View.GONE);
    }
  }

  /**
   * Only the indices present in the TypedArray are visited, so attributes that are absent keep
   * their field defaults.
   */
  private void readAttributes(
      Context context,
      AttributeSet attributeSet,
      int defStyle,
      int defStyleRes) {
    Resources.Theme theme = context.getTheme();
    TypedArray a =
        theme.obtainStyledAttributes(attributeSet,
            R.styleable.VZBDeviceStatusView,
            defStyle,
            defStyleRes);

    final int N = a.getIndexCount();
    for (int i = 0; i < N; ++i) {
      int attr = a.getIndex(i);
      if (R.styleable.VZBDeviceStatusView_vzb_statusLabelStyle == attr) {
        int textAppearanceResId = a.getResourceId(attr, -1);
        if (-1 != textAppearanceResId) {
          // Don't care
          theme.obtainStyledAttributes(textAppearanceResId, R.styleable.TextAppearance);
        }
      } else if (R.styleable.VZBDeviceStatusView_vzb_showAudioControlSeekBar == attr) {
        showAudioControlSeekBar = a.getBoolean(attr, true);
      } else if (R.styleable.VZBDeviceStatusView_vzb_statusProgressStyle == attr) {
        // Any value other than STYLE_ANIMATED_ICON leads showSpinner to use the progress spinner.
        progressStyle = a.getInt(attr, STYLE_ANIMATED_ICON);
      }
    }
    a.recycle();
  }

  /**
   * The animation or indeterminate mode starts only on the change to VISIBLE, so repeated calls
   * from setState don't restart it. The other indicator is always hidden.
   */
  private void showSpinner() {
    // Animated icon
    if (progressStyle == STYLE_ANIMATED_ICON) {
      progressSpinner.setVisibility(View.GONE);
      if (animatedIconView.getVisibility() != View.VISIBLE) {
        animatedIconView.setVisibility(View.VISIBLE);
        animatedIconView.startAnimation();
      }
    }
    // Progress spinner
    else {
      animatedIconView.setVisibility(View.GONE);
      if (progressSpinner.getVisibility() != View.VISIBLE) {
        progressSpinner.setVisibility(View.VISIBLE);
        progressSpinner.setIndeterminate(true);
      }
    }
  }

  private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_device_status, this);
    connectionStatusView = findViewById(R.id.devicestatus_connection_status);
    deviceInfoView = findViewById(R.id.devicestatus_device_info);
    animatedIconView = findViewById(R.id.devicestatus_spinner);
    progressSpinner = findViewById(R.id.devicestatus_progress_spinner);
    audioControlSeekBar = findViewById(R.id.devicestatus_audio_control_slider);
    disconnectButton = findViewById(R.id.devicestatus_disconnect_button);
    // The label is set here at construction. setState replaces it with a ConfigFacade label.
    disconnectButton.setText("Disconnect");

    // Runs after the child lookups and before any setState call, because showSpinner depends on
    // progressStyle.
    readAttributes(context, attrs, defStyleAttr, defStyleRes);

    if (isInEditMode()) {
      connectionStatusView.setText("Connected To");
      disconnectButton.setText("Disconnect");
    }
  }
}
