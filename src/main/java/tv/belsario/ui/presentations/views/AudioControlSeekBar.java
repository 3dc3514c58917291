/*
 * Volume slider with min and max buttons that drives a DeviceClient's volume on a 0..100 scale,
 * mapped to the client's 0..1 float. Button clicks, user drags and hardware volume keys all go
 * through setVolumeProgress, which moves the bar and pushes the new value to the client. Progress
 * callbacks from the client move the bar back. The view stays GONE unless a client that supports
 * volume is set, and it remembers the requested visibility so it can show once such a client
 * arrives. While attached, it registers for key events with a hosting RemoteActivity.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.graphics.drawable.DrawableCompat;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.repackaged.DeviceClient;
import tv.belsario.repackaged.ProgressListener;

public class AudioControlSeekBar extends FrameLayout implements
        ProgressListener {


    /**
     * Step in percent points used by the max button and the volume keys, e.g. 37 goes to 42 on up
     * and 32 on down.
     */
    public static final int VOLUME_STEP = 5;

    private BelsarioSeekBar seekBar;
    private BelsarioImageView minButton;
    private BelsarioImageView maxButton;

    private DeviceClient deviceController;

    /**
     * muted tracks whether the last progress was 0. savedVolume holds the level from before the
     * min button muted, so the max button can restore it; only the min button writes it.
     */
    private boolean muted;
    private int savedVolume;

    /**
     * Visibility most recently requested by callers. setDeviceController replays it because
     * setVisibility may force GONE.
     */
    private int lastVisibility = View.GONE;

    private OnClickListener minButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // When already muted, returning here keeps savedVolume from being overwritten with 0.
            if (muted) {
                return;
            }

            savedVolume = getDeviceControllerVolume();
            setVolumeProgress(0);

        }
    };

    private OnClickListener maxButtonClickListener = new OnClickListener() {


        @Override
        public void onClick(View v) {
            int newVolProgress = -1;

            // Restores the pre-mute level when one was saved. Otherwise it steps up from the
            // controller's current volume, capped at 100.
            if (muted && savedVolume > 0) {
                newVolProgress = savedVolume;
            } else {
                newVolProgress = incrementVolume(getDeviceControllerVolume());
            }
            setVolumeProgress(newVolProgress);

        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // muted follows every progress change, including ones made in code. Only user drags
            // are sent to the controller, so setProgress calls from setVolumeProgress do not loop
            // back here.
            muted = (progress == 0);
            if (fromUser) {
                setVolumeProgress(progress);
            }

        }
    };


    public AudioControlSeekBar(Context context) {
        this(context, null);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_audioControlSeekBarStyle);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr, 0);

    }

    private int decrementVolume(int volume) {
        return Math.max(volume - VOLUME_STEP, 0);
    }

    /**
     * Tints the min and max drawables from the styled colors, defaulting to white. An attribute is
     * skipped when its button has no drawable. Only attributes present in the array are visited.
     */
    private void applyStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBAudioControlSeekBar,
                defStyleAttr, defStyleRes);

        int length = array.getIndexCount();
        for (int i = 0; i < length; i++) {
            int index = array.getIndex(i);
            ImageView imageView_ = null;
            int tintColor = 0;

            if (R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor
                    == index) {
                if (minButton.getDrawable() == null) {
                    continue;
                }

                imageView_ = minButton;
                tintColor = array.getColor(R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor,
                        Color.WHITE);


            }

            if (R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor
                    == index) {
                if (maxButton.getDrawable() == null) {
                    continue;
                }
                imageView_ = maxButton;
                tintColor = array.getColor(R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor,
                        Color.WHITE);

            }
            if (imageView_ != null) {
                Drawable mutatedDrawable = DrawableCompat.wrap(imageView_.getDrawable());
                DrawableCompat.setTint(mutatedDrawable, tintColor);
            }


        }

        array.recycle();
    }

    private int incrementVolume(int volume) {
        return Math.min(volume + VOLUME_STEP, 100);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_audio_controller_slider, this);

        minButton = (BelsarioImageView) findViewById(R.id.audioControlSlider_min_button);
        minButton.setOnClickListener(minButtonClickListener);

        seekBar = (BelsarioSeekBar) findViewById(R.id.audioControlSlider_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // A max of 100 makes progress equal to a percent volume.
        seekBar.setMax(100);

        maxButton = (BelsarioImageView) findViewById(R.id.audiocontrolslider_max_button);
        maxButton.setOnClickListener(maxButtonClickListener);

        // Starts GONE. The setVisibility override keeps the view hidden until a controller that
        // supports volume is set.
        setVisibility(View.GONE);

        // Must run after the buttons are found, because tinting reads their drawables.
        applyStyledAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void setVolumeProgress(int progress) {
        seekBar.setProgress(progress);
        notifyVolumeChanged(progress);

    }

    private void notifyVolumeChanged(int progress) {
        if (deviceController != null) {
            muted = (progress == 0);

            if (deviceController != null) {
                // Progress 0 sends 0f; any other value is divided by 100, e.g. 42 becomes 0.42f.
                // Nothing is sent without a controller.
                deviceController.setVolume(muted ? 0f : (float) progress / 100);
            }
        }


    }

    private int getDeviceControllerVolume() {
        if (deviceController != null) {
            // Rounds up, e.g. a client volume of 0.421f gives ceil(42.1) = 43. Returns 0 when no
            // controller is set.
            return (int) Math.ceil(deviceController.getVolume() * 100f);
        }

        return 0;

    }

    @Override
    public void onProgress(float progress, boolean muted) {
        // Shows 0 when muted. Otherwise it re-reads the controller's volume on the 0..100 scale
        // instead of using the progress argument.
        seekBar.setProgress(muted ? 0 : getDeviceControllerVolume());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without a controller that supports volume, returns false right away, without passing the
        // event to super.
        if (deviceController == null  || !deviceController.isVolumeSupported()) {
            return false;
        }

        int eventAction = event.getAction();
        int keyCode = event.getKeyCode();
        int newVolProgress = 0;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only ACTION_DOWN changes the volume and is consumed; the matching ACTION_UP
                // falls through to super. Each repeated down from a held key steps again.
                if (eventAction == KeyEvent.ACTION_DOWN) {

                    newVolProgress = incrementVolume(getDeviceControllerVolume());
                    setVolumeProgress(newVolProgress);

                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (eventAction == KeyEvent.ACTION_DOWN) {
                    newVolProgress = decrementVolume(getDeviceControllerVolume());
                    setVolumeProgress(newVolProgress);

                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getContext() instanceof RemoteActivity) {
            RemoteActivity activity = (RemoteActivity) getContext();
            activity.registerKeyEventListener(this);
        }

        // Registers again on attach, since detaching removed this listener from the controller.
        if (deviceController != null && deviceController.isVolumeSupported()) {
            deviceController.addProgressListener(this);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof RemoteActivity) {
            RemoteActivity activity = (RemoteActivity) getContext();
            activity.unregisterKeyEventLister(this);
        }

        if (deviceController != null) {
            deviceController.removeProgressListener(this);
        }
    }


    /**
     * Also seeds the bar from the client's current volume. Then it re-applies the last requested
     * visibility, because actual visibility depends on the controller.
     */
    public void setDeviceController(DeviceClient deviceController) {
        this.deviceController = deviceController;

        if (deviceController != null && deviceController.isVolumeSupported()) {
            deviceController.addProgressListener(this);

            int vol = getDeviceControllerVolume();
            seekBar.setProgress(vol);

        }

        // Update visibility
        setVisibility(lastVisibility);

    }

    @Override
    public void setVisibility(int visibility) {
        // The view is shown only when VISIBLE is requested and the controller supports volume; an
        // INVISIBLE request also becomes GONE. The requested value is stored either way.
        int actualVisibility = View.GONE;

        if (visibility == View.VISIBLE
                && deviceController != null
                && deviceController.isVolumeSupported()) {
            actualVisibility = View.VISIBLE;
        }

        super.setVisibility(actualVisibility);
        lastVisibility = visibility;
    }
}
