/*
 * Builds three text lines in a vertical layout, top to bottom: title, subtitle, device name. Each
 * setter writes to exactly one line. The text views are created once in initViews, which every
 * constructor reaches, and they are never replaced.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tv.belsario.repackaged.ScreenDevice;

/**
 * Bottom part of the player card: the current video's title and subtitle, and the name of the
 * device it plays on.
 */
public class FooterPlayerLayout extends LinearLayout {

    private BelsarioTextView titleTextView;
    private BelsarioTextView subTitleTextView;
    private BelsarioTextView deviceNameTextView;

    public FooterPlayerLayout(Context context) {
        this(context, null);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);

        // Children are added in display order: title, subtitle, device name.
        titleTextView = new BelsarioTextView(context);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        subTitleTextView = new BelsarioTextView(context);
        addView(subTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        deviceNameTextView = new BelsarioTextView(context);
        addView(deviceNameTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        // Passes the value straight to setText.
        titleTextView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subTitleTextView.setText(subTitle);
    }

    /**
     * A null device is ignored.
     */
    public void setDevice(ScreenDevice device) {
        if (device != null) {
            // Shows the device's friendlyName; when a null device is passed, the name shown before
            // stays in place.
            deviceNameTextView.setText(device.friendlyName);
        }
    }
}
