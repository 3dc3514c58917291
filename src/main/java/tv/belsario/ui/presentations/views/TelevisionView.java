/*
 * Defines the base view for a television that is controlled remotely. setUiState stores the
 * connection state and calls the matching abstract hook. Subclasses supply the hooks, the icon and
 * poster setters, clear, and sendCommand, which reports its result through a callback.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.belsario.utils.ICommandCallback;

/**
 * Holder class for UI and related components for television.
 */
public abstract class TelevisionView extends FrameLayout {

    //region Member Variables
    protected final float scale = 0.65f;
    /**
     * Starts as DEFAULT, but onDefault runs only when setUiState is called.
     */
    protected UiState2 state = UiState2.DEFAULT;
    //endregion

    //region Constructors
    public TelevisionView(Context context) {
        super(context);
    }

    public TelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TelevisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TelevisionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    //endregion

    //region Implementation
    public void setUiState(UiState2 state) {
        // The state is stored before dispatch, so the hooks can read it; passing null throws a
        // NullPointerException at the switch.
        this.state = state;
        switch (state) {
            case DEFAULT:
                onDefault();
                break;
            case CONNECTING_TO_DEVICE:
                onConnecting();
                break;
            case CONNECTED:
                onConnected();
                break;
            case POWERING_ON_DEVICE:
                onPoweringOn();
                break;
        }
    }

    public enum UiState2 {
        CONNECTED, CONNECTING_TO_DEVICE, DEFAULT, POWERING_ON_DEVICE
    }

    protected abstract void onDefault();

    protected abstract void onConnecting();

    protected abstract void onConnected();

    protected abstract void onPoweringOn();

    public abstract void setIcon(Drawable icon, int duration);

    public abstract void setIconScaled(Drawable icon, int duration, float scale);

    public abstract void setTelevisionPosterImage(String url);

    public abstract void setTelevisionPosterImage(Drawable image);

    public abstract void setTelevisionIcon(Drawable image);

    public abstract void clear();

    /**
     * Sends the given command; the callback receives the result.
     */
    public abstract void sendCommand(String command, final ICommandCallback<Boolean> callback);
    //endregion
}
