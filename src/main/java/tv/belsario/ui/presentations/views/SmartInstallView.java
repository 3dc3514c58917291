/*
 * Builds a two-child spaced vertical stack: a device stack on top, then action controls with
 * layout option 0. The gap between them comes from the SpacedLinearLayout superclass. Both
 * children are final, created in the three-argument constructor and exposed through getters, so
 * the overlay card that uses this view fills in their content.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.repackaged.DeviceStackView;

/**
 * A vertical stack of a device info stack (device, then header) and action controls, added in
 * that order. Used by the smart install overlay card.
 */
public class SmartInstallView extends SpacedLinearLayout {

    /**
     * Both fields are final and never null once construction finishes.
     */
    private final DeviceStackView deviceInfoStackView;

    private final ActionControlsView actionControlsView;


    public SmartInstallView(Context context) {
        this(context, null);
    }

    public SmartInstallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartInstallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayoutCompat.VERTICAL);

        // The device stack resolves its own default style attribute.
        deviceInfoStackView = new DeviceStackView(context);
        addView(deviceInfoStackView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        actionControlsView = new ActionControlsView(context);
        // Option 0 is passed as a raw number, not as a named ActionControlsView constant.
        actionControlsView.setLayoutOption(0);
        addView(actionControlsView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returned so callers can set the device and the header content.
     */
    public DeviceStackView getDeviceInfoStackView() {
        return deviceInfoStackView;
    }

    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }

}
