/*
 * Builds a vertical stack in code rather than from a layout: a device info view above a header
 * stack view. Both children stretch to the full width and wrap to their content height. Callers
 * reach the two children through the getters to fill them in.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceInfoView;
import tv.belsario.ui.presentations.views.HeaderStackView;

public class DeviceStackView extends LinearLayout {

    private final DeviceInfoView deviceInfoView;
    private final HeaderStackView headerStackView;

    public DeviceStackView(Context context) {
        this(context, null);
    }

    public DeviceStackView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceInfoStackViewStyle);
    }

    public DeviceStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        // Each child gets the same attrs but its own default style attribute, so one XML tag can
        // style the two parts separately.
        deviceInfoView = new DeviceInfoView(context, attrs, R.attr.vzb_deviceInfoViewStyle);
        addView(deviceInfoView, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        headerStackView = new HeaderStackView(context, attrs, R.attr.vzb_headerStackViewStyle);
        addView(headerStackView, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public DeviceInfoView getDeviceInfoView() {
        return deviceInfoView;
    }

    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }
}
