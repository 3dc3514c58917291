/*
 * Lays out one horizontal row: device info that takes up the free width, then a close button with
 * the ic_close image. Click handling is passed to the two children through setters, and setDevice
 * refreshes the device info only for a non-null device. The children are built once in initViews,
 * which every constructor chain calls.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import tv.belsario.R;
import tv.belsario.repackaged.ScreenDevice;

/**
 * Top row of the player card: the connected device's info on the left and a close button on the
 * right.
 */
public class HeaderPlayerLayout extends LinearLayout {

    private DeviceInfoView deviceInfoView;
    private BelsarioImageButton closeButton;

    public HeaderPlayerLayout(Context context) {
        this(context, null);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        deviceInfoView = new DeviceInfoView(context);
        // Width 0 with weight 1 gives the device info all the width the close button does not use.
        addView(deviceInfoView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeButton = new BelsarioImageButton(context);
        closeButton.setImageResource(R.drawable.ic_close);
        // The close button keeps its natural size, so it is never squeezed by a long device name.
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null device leaves the device info as it is.
     */
    public void setDevice(ScreenDevice device) {
        if (device != null) {
            deviceInfoView.setDevice(device);
        }
    }

    /**
     * Replaces any earlier close listener; the row does nothing on close by itself.
     */
    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Sets the listener on the whole device info view, not on any part inside it.
     */
    public void setOnDeviceInfoClickListener(View.OnClickListener listener) {
        deviceInfoView.setOnClickListener(listener);
    }
}
