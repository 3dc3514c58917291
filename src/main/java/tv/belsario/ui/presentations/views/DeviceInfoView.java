/*
 * Shows one device as an icon, a friendly name and a type line, with the layout style choosing
 * which of the three are visible. Construction inflates the child views, then reads the styled
 * attributes; the icon margin step dereferences the icon view, so the attributes can only be read
 * after it has been found. setDevice stores the device, reapplies visibility for the current
 * layout style, then fills the icon and both texts. The icon comes either from the device's own
 * resource or from a shared generic drawable with an optional tint. scaleIcon resizes an icon that
 * is already laid out and already showing a bitmap.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.repackaged.UiUtils;
import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.utils.Logger;

/**
 * A view that shows a device's icon, friendly name and type.
 */
public class DeviceInfoView extends FrameLayout {

    /**
     * Values for layoutStyle, matched by the switch in applyLayoutVisibility; any other value
     * matches no case there, so no visibility is changed.
     */
    public static final int LAYOUT_MINIMAL = 0;
    public static final int LAYOUT_NAME_ONLY = 1;
    public static final int LAYOUT_ICON_NAME = 2;
    public static final int LAYOUT_FULL = 3;
    public static final int LAYOUT_ICON_ONLY = 4;

    /**
     * Represents different predefined visual styles for device icons.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceInfoStyle {}

    /**
     * If set, use the generic icon.
     */
    public static final int ICON_STYLE_GENERIC = 0;

    /**
     * If set, use the icon of the shown device.
     */
    public static final int ICON_STYLE_DEVICE = 1;

    /**
     * The square image view component to show the icon.
     */
    private SquareImageView iconView;

    /**
     * Its left margin is set to textLeftMargin only in the two layouts that hide the icon.
     */
    private ViewGroup textContainer;

    /**
     * The text box to show the device's friendly name.
     */
    private BelsarioTextView friendlyNameView;

    /**
     * The Text box to show the device's type string.
     */
    private BelsarioTextView deviceTypeView;

    /**
     * The generic icon for Device or Phone.
     */
    private Drawable genericIcon;

    /**
     * The tint color to be applied to the generic icon
     */
    private int iconTint;

    /**
     * The device currently shown by this view.
     */
    private ScreenDevice device;

    /**
     * The layout style of this view.
     */
    private int layoutStyle = LAYOUT_ICON_NAME;
    /**
     * Both margins hold pixel values, since TypedArray.getDimension converts the dimension to
     * pixels before it is stored.
     */
    private int iconStyle = ICON_STYLE_DEVICE;
    private float iconLeftMargin;
    private float textLeftMargin;

    /**
     * Standard constructor.
     *
     * @param context the context under which the component is adapted.
     */
    public DeviceInfoView(Context context) {
        this(context, null);
    }

    /**
     * Constructor with context and attribute-set support.
     *
     * @param context the context under which the component is adapted.
     * @param attrs   the attribute-set to pass from XML.
     */
    public DeviceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceInfoViewStyle);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    /**
     * This overload passes R.attr.vzb_deviceInfoViewStyle to initViews in place of the
     * defStyleAttr it was given.
     */
    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, R.attr.vzb_deviceInfoViewStyle, defStyleRes);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceInfoView, defStyleAttr, defStyleRes);

        // Only attributes actually present in the XML or style are visited, so an absent one keeps
        // its field initializer: layoutStyle stays LAYOUT_ICON_NAME, iconStyle stays
        // ICON_STYLE_DEVICE, iconTint stays 0, and genericIcon stays unassigned.
        for (int i = 0, len = ta.getIndexCount(); i < len; i++) {
            int attr = ta.getIndex(i);

            if (R.styleable.VZBDeviceInfoView_vzb_layoutStyle == attr) {
                layoutStyle = ta.getInt(R.styleable.VZBDeviceInfoView_vzb_layoutStyle, DeviceInfoView.LAYOUT_ICON_NAME);
            } else if (R.styleable.VZBDeviceInfoView_vzb_iconStyle == attr) {
                iconStyle = ta.getInt(R.styleable.VZBDeviceInfoView_vzb_iconStyle, ICON_STYLE_DEVICE);
            } else if (R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon == attr) {
                int iconId = ta.getResourceId(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon, R.drawable.vzb_ic_media_route_on_mono_dark);
                genericIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), iconId));
            } else if (R.styleable.VZBDeviceInfoView_vzb_deviceIconColor == attr) {
                iconTint = ta.getColor(R.styleable.VZBDeviceInfoView_vzb_deviceIconColor, Color.WHITE);
            } else if (R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin == attr) {
                iconLeftMargin = ta.getDimension(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin, 0);
            } else if (R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes == attr) {
                textLeftMargin = ta.getDimension(R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes, 0);
            }
        }

        // Checked after the loop, so the result does not depend on whether the icon style or the
        // margin is read first; the cast requires the icon's parent in the inflated layout to be a
        // LinearLayout.
        if (iconStyle == ICON_STYLE_GENERIC) {
            ((LinearLayout.LayoutParams) iconView.getLayoutParams()).leftMargin =(int) iconLeftMargin;
        }

        // The TypedArray is released here, after every value has been copied into fields.
        ta.recycle();
    }

    /**
     * Runs on every setDevice, and in edit mode, so a change to layoutStyle shows up the next time
     * a device is set.
     */
    private void applyLayoutVisibility() {

        LinearLayout deviceinfoContainer;

        switch (layoutStyle) {
            case LAYOUT_MINIMAL:
                iconView.setVisibility(View.GONE);
                friendlyNameView.setVisibility(View.VISIBLE);
                deviceTypeView.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) textContainer.getLayoutParams()).leftMargin = (int) textLeftMargin;
                break;

            case LAYOUT_NAME_ONLY:
                iconView.setVisibility(View.GONE);
                friendlyNameView.setVisibility(View.VISIBLE);
                deviceTypeView.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) textContainer.getLayoutParams()).leftMargin = (int) textLeftMargin;
                break;

            case LAYOUT_ICON_NAME:
                iconView.setVisibility(View.VISIBLE);
                friendlyNameView.setVisibility(View.VISIBLE);
                deviceTypeView.setVisibility(View.GONE);
                break;

            case LAYOUT_FULL:
                iconView.setVisibility(View.VISIBLE);
                friendlyNameView.setVisibility(View.VISIBLE);
                deviceTypeView.setVisibility(View.VISIBLE);
                break;

            case LAYOUT_ICON_ONLY:
                iconView.setVisibility(View.VISIBLE);
                friendlyNameView.setVisibility(View.GONE);
                deviceTypeView.setVisibility(View.GONE);

                // Only this case changes the container's FrameLayout gravity, and no other case
                // sets it back, so the centering stays after a later switch to another style.
                deviceinfoContainer = findViewById(R.id.deviceinfo_container);
                ((LayoutParams) deviceinfoContainer.getLayoutParams()).gravity = Gravity.CENTER;

                break;
        }
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_device_info, this);

        iconView = findViewById(R.id.deviceinfo_icon);
        textContainer = findViewById(R.id.deviceinfo_text_container);
        friendlyNameView = findViewById(R.id.deviceinfo_friendly_name);
        deviceTypeView = findViewById(R.id.deviceinfo_device_type);

        readStyledAttributes(context, attrs, defStyleAttr, defStyleRes);

        // setDevice is never called in the layout editor, so the preview applies the layout and a
        // sample icon and name here.
        if (isInEditMode()) {
            applyLayoutVisibility();
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_roku_active));
            friendlyNameView.setText("Roku device");
        }
    }

    /**
     * The device branch reads the device field, so it needs setDevice to have stored a device
     * first. A tint of 0 counts as "no tint" and leaves the generic drawable's own colors. Since
     * genericIcon is one shared drawable, tinting it changes it for each later use.
     */
    private void refreshIcon() {
        if (iconStyle != ICON_STYLE_GENERIC) {
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), UiUtils.getDeviceIconRes(device)));
        } else {
            if (iconTint != 0) {
                DrawableCompat.setTint(genericIcon, iconTint);
            }

            iconView.setImageDrawable(genericIcon);
        }
    }

    /**
     * Uses the icon's current laid-out size, so before layout both sizes are 0 and the result is 0
     * by 0. Width and height are both taken from the height, which keeps the view square. Example:
     * height 48 and scale 1.5 give 72 by 72. The bitmap step requires the drawable to be a
     * BitmapDrawable and also sizes both sides from the bitmap's height: a 96-pixel-tall bitmap at
     * scale 0.5 becomes 48 by 48.
     */
    public void scaleIcon(float scale) {
        int origHeight = iconView.getHeight();
        int origWidth = iconView.getWidth();

        int newHeight = (int) (origHeight * scale);
        int newWidth = (int) (origHeight * scale);
        iconView.getLayoutParams().height = newHeight;
        iconView.getLayoutParams().width = newWidth;

        Logger.v("DeviceInfoView", String.format("resizing device icon from H-W %d, %d to %d %d", origHeight, origWidth, newHeight, newWidth));

        Bitmap originalBitmap = ((BitmapDrawable) iconView.getDrawable()).getBitmap();
        int dstWidth = (int) (originalBitmap.getHeight() * scale);
        int dstHeight = (int) (originalBitmap.getHeight() * scale);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, dstWidth, dstHeight, false);
        iconView.setImageBitmap(resizedBitmap);
    }
    /**
     * Replace the device info shown on this view.
     *
     * @param device the device to use to update.
     */
    public void setDevice(ScreenDevice device) {
        // The field must be set before refreshIcon, which reads it; the device must be non-null
        // because its name and type are read directly.
        this.device = device;

        applyLayoutVisibility();

        refreshIcon();
        friendlyNameView.setText(this.device.friendlyName);
        deviceTypeView.setText(device.getDeviceType().displayName);
    }
}
