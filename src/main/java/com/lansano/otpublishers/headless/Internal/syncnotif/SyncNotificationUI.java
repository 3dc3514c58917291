/*
 * Builds a themed sync notification and shows it inside a Snackbar on an Android activity.
 * showNotification finds a root view, inflates a custom layout into a transparent snackbar, and
 * first binds it with the sync-progress theme JSON through bindLayout, which hands off to
 * setTextAndColor, setIcon, setCardColor and setButton. A task posted 1.5 seconds later either
 * dismisses the snackbar or rebinds it with the sync-complete theme and swaps in a tick icon. The
 * dismissed flag, set by the close button and read by that task, is the only instance state. Focus
 * listeners switch the button and close icon between focus colors from TVDataManager and the theme
 * colors.
 */
package com.lansano.otpublishers.headless.Internal.syncnotif;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.CommonUtils;
import com.lansano.otpublishers.headless.Internal.OTJsonUtils;
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.UI.Helper.ButtonStyler;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TVDataHelper;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TVDataManager;
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonUIProperty;

import org.json.JSONObject;

public class SyncNotificationUI {
    /**
     * Set to true by the close button's click handler and never reset here; the delayed task in
     * showNotification reads it through isDismissed to decide whether to call show again.
     */
    public boolean dismissed;

    // Mode 22 selects the first (light) attribute name, any other mode the second (dark) one.
    public static String getColor(int mode, final String day, final String dark) {
        if (mode == 22) {
            return day;
        }
        return dark;
    }

    /**
     * Tints the drawable only when both it and the color string are present, but visibility is
     * applied in every case, so a missing color still lets the flag show or hide the view.
     */
    public static void setIcon(@NonNull View view, Drawable drawable, String color, boolean visible) {
        if (drawable != null && !CommonUtils.isNullOrEmpty(color)) {
            drawable.setTint(Color.parseColor(color));
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Styles the button from the theme's "button" object, choosing color keys by mode; in this
     * class mode is always 22, so getColor(22, "color", "colorDark") yields "color".
     */
    public static void setButton(Button button, JSONObject themeObject, int mode, String textColorAttribute, String borderColorAttribute) {
        final JSONObject buttonObject = OTJsonUtils.getJsonObject(themeObject, "button");
        // On an absent object or show=false the method returns before touching visibility, so the
        // button keeps whatever visibility it already had.
        if (OTJsonUtils.isNullOrEmpty(buttonObject) || !buttonObject.optBoolean("show")) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(buttonObject.optString("text"));
        button.setTextColor(Color.parseColor(buttonObject.optString(textColorAttribute)));
        // Link style clears the background to transparent and underlines the text, while the else
        // branch builds a bordered style through ButtonStyler using a fixed border width of "2".
        if (buttonObject.optBoolean("showAsLink")) {
            button.setBackgroundColor(Color.parseColor("#00000000"));
            button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            final ButtonUIProperty buttonUIProperty = new ButtonUIProperty();
            final String borderColor = buttonObject.optString(borderColorAttribute);
            final String color = buttonObject.optString(getColor(mode, "color", "colorDark"));
            buttonUIProperty.setBorderColor(borderColor);
            buttonUIProperty.setBorderRadius(buttonObject.optString("borderRadius"));
            buttonUIProperty.setBorderWidth("2");
            ButtonStyler.applyButtonStyle(button.getContext(), button, buttonUIProperty, color, borderColor);
        }
    }

    public static void showTickIcon(ImageView progressImage) {
        progressImage.setImageResource(R.drawable.ot_notif_tick);
    }

    /**
     * A null title object leaves the TextView as it was, and an empty color attribute sets the
     * text but keeps the current text color.
     */
    public static void setTextAndColor(TextView titleText, String textColorAttribute, JSONObject titleObject) {
        if (titleObject != null) {
            titleText.setText(titleObject.optString("text"));
            String textColor = titleObject.optString(textColorAttribute);
            if (!CommonUtils.isNullOrEmpty(textColor)) {
                titleText.setTextColor(Color.parseColor(textColor));
            }
        }
    }

    /**
     * Mode is fixed at 22, so every attribute lookup below resolves to the light key, for example
     * getColor(22, "textColor", "textColorDark") gives "textColor".
     */
    public static void bindLayout(CardView mainLayout, CardView secondaryLayout, TextView titleText, TextView descriptionText, Button button, ImageView closeButton, ImageView progressImage, JSONObject themeObject) {
        final int mode = 22;
        final String textColorAttribute = getColor(mode, "textColor", "textColorDark");
        final JSONObject titleObject = OTJsonUtils.getJsonObject(themeObject, "title");
        setTextAndColor(titleText, textColorAttribute, titleObject);
        setTextAndColor(descriptionText, textColorAttribute, OTJsonUtils.getJsonObject(themeObject, "description"));
        final JSONObject generalObject = OTJsonUtils.getJsonObject(themeObject, "general");
        final String borderColorAttribute = getColor(mode, "borderColor", "borderColorDark");
        if (!OTJsonUtils.isNullOrEmpty(generalObject)) {
            // The close icon takes the title's text color, and when the title object is null the
            // null color skips tinting while showClose still controls visibility.
            setIcon(closeButton, closeButton.getDrawable(), titleObject != null ? titleObject.optString(textColorAttribute) : null, generalObject.optBoolean("showClose"));
            // The progress image tints its background, not its source drawable, with the icon
            // background color.
            setIcon(progressImage, progressImage.getBackground(), generalObject.optString(getColor(mode, "iconBackgroundColor", "iconBackgroundColorDark")), generalObject.optBoolean("showIcon"));
            final String color = generalObject.optString(getColor(mode, "backgroundColor", "backgroundColorDark"));
            final String borderColor = generalObject.optString(borderColorAttribute);
            // The secondary card is painted with the background color and the main card with the
            // border color.
            setCardColor(secondaryLayout, color);
            setCardColor(mainLayout, borderColor);
        }
        // The button is styled even when the "general" object is empty, because setButton reads
        // its own "button" object.
        setButton(button, themeObject, mode, textColorAttribute, borderColorAttribute);
    }

    public static void setCardColor(CardView cardView, String color) {
        if (!CommonUtils.isNullOrEmpty(color)) {
            cardView.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * Always reads the sync-complete theme's button colors, whichever theme is currently bound,
     * and tints the close icon's background with the button color and its drawable with the button
     * text color.
     */
    public static void applyCloseTint(NotificationConfig notificationThemeAttributes, ImageView closeButton) {
        final String textAttribute = getColor(22, "textColor", "textColorDark");
        final String bgAttribute = getColor(22, "color", "colorDark");
        final JSONObject buttonObject = OTJsonUtils.getJsonObject(notificationThemeAttributes.getSyncCompleteTheme(), "button");
        if (buttonObject != null) {
            final String bgColor = buttonObject.optString(bgAttribute);
            final String textColor = buttonObject.optString(textAttribute);
            closeButton.getBackground().setTint(Color.parseColor(bgColor));
            closeButton.getDrawable().setTint(Color.parseColor(textColor));
        }
    }

    /**
     * Returns the configured snackbar before it is shown, or null when no view is found or any
     * exception is thrown during setup.
     */
    @Nullable
    public Snackbar showNotification(@NonNull FragmentActivity activity, OTConfiguration otConfiguration, OTPublishersHeadlessSDK sdk, NotificationConfig notificationConfig) {
        try {
            // Both TV data singletons are initialized with the activity first, because the focus
            // button property read later comes from TVDataManager.
            TVDataHelper.getInstance().initialize(activity);
            final TVDataManager dataManager = TVDataManager.getInstance();
            dataManager.initialize(activity);
            // Falls back to the view supplied in OTConfiguration only when the activity content
            // view is missing.
            View view = activity.findViewById(android.R.id.content);
            if (null == view) {
                OTLogger.warn("SyncNotification", "could not find view from activity");
                if (otConfiguration != null && otConfiguration.getView() != null) {
                    OTLogger.info("SyncNotification", "checking for view passed by app");
                    view = otConfiguration.getView();
                }
            }
            if (view == null) {
                OTLogger.error("SyncNotification", "expected valid view but found null, not showing sync notification");
                return null;
            }
            // The snackbar's own text is empty and hidden, so the inflated layout supplies all of
            // the visible content.
            final Snackbar snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
            final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.setBackgroundColor(Color.parseColor("#00000000"));
            ((TextView) snackbarLayout.findViewById(R.id.snackbar_text)).setVisibility(View.INVISIBLE);
            // Inflated with no parent; it is later added at index 0 of the snackbar layout.
            @SuppressLint("InflateParams") final View notifView = activity.getLayoutInflater().inflate(R.layout.ot_tv_sync_notification, null);

            final ImageView progressImage = notifView.findViewById(R.id.ot_notif_progress_image);
            final TextView titleText = notifView.findViewById(R.id.ot_notif_title);
            final TextView descriptionText = notifView.findViewById(R.id.ot_notif_desc);
            final Button button = notifView.findViewById(R.id.ot_notif_button);
            final ImageView closeButton = notifView.findViewById(R.id.ot_tv_notif_close);
            final CardView secondaryLayout = notifView.findViewById(R.id.ot_notif_secondary_layout);
            final CardView mainLayout = notifView.findViewById(R.id.ot_notif_main_layout);

            // The first binding uses the sync-progress theme; the delayed task rebinds with the
            // sync-complete theme.
            bindLayout(mainLayout, secondaryLayout, titleText, descriptionText, button, closeButton, progressImage, notificationConfig.getSyncProgressTheme());
            applyCloseTint(notificationConfig, closeButton);
            // Clicking close dismisses the snackbar and records that through the dismissed flag.
            closeButton.setOnClickListener(v -> {
                snackbar.dismiss();
                if (!isDismissed()) {
                    dismissed = true;
                }
            });
            // The action button opens the preference center with the same activity and
            // configuration, then dismisses the notification.
            button.setOnClickListener(v -> {
                sdk.showPreferenceCenterUI(activity, otConfiguration);
                snackbar.dismiss();
            });
            // Focus colors are read once here and captured by both focus listeners below.
            final ButtonUIProperty bannerButtonFilterUIProperty = dataManager.getFocusButtonProperty();
            button.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    OTLogger.debug("SyncNotification", "focus: " + hasFocus);
                    button.getBackground().setTint(Color.parseColor(bannerButtonFilterUIProperty.getBackgroundColor()));
                    button.setTextColor(Color.parseColor(bannerButtonFilterUIProperty.getTextColor()));
                } else {
                    OTLogger.debug("SyncNotification", "focus: " + hasFocus);
                    final String textColorAttribute = getColor(22, "textColor", "textColorDark");
                    final String borderColorAttribute = getColor(22, "borderColor", "borderColorDark");
                    // On focus loss the button is restyled from the sync-complete theme with light
                    // keys, undoing the focus tint.
                    setButton(button, notificationConfig.getSyncCompleteTheme(), 22, textColorAttribute, borderColorAttribute);
                }
            });
            closeButton.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    closeButton.getBackground().setTint(Color.parseColor(bannerButtonFilterUIProperty.getBackgroundColor()));
                    closeButton.getDrawable().setTint(Color.parseColor(bannerButtonFilterUIProperty.getTextColor()));
                } else {
                    // Losing focus restores the close icon's theme tint through applyCloseTint.
                    applyCloseTint(notificationConfig, closeButton);
                }
            });
            snackbarLayout.setPadding(6, 6, 6, 6);
            snackbarLayout.addView(notifView, 0);
            // Replaces the LENGTH_LONG passed to make with the configured duration.
            snackbar.setDuration(notificationConfig.getDuration());
            // Runs 1500 ms after posting, on the notification view's handler.
            notifView.postDelayed(() -> {
                // A sync status below 12 dismisses and stops, so the complete theme is never bound
                // in that case.
                if (notificationConfig.getSyncStatus() < 12) {
                    snackbar.dismiss();
                    return;
                }
                // When the user already closed the snackbar, show is called again so the
                // completion content bound next is displayed; otherwise the snackbar already on
                // screen is updated in place.
                if (isDismissed()) {
                    snackbar.show();
                }
                // There has been a change in the notification state
                bindLayout(mainLayout, secondaryLayout, titleText, descriptionText, button, closeButton, progressImage, notificationConfig.getSyncCompleteTheme());
                // The tick replaces the progress image's source after the rebind, which itself
                // only tints the background.
                showTickIcon(progressImage);
                applyCloseTint(notificationConfig, closeButton);
            }, 1500);
            return snackbar;
        } catch (Exception e) {
            OTLogger.error("SyncNotification", e.toString());
            return null;
        }
    }

    /**
     * Reads the same flag the close handler sets; the delayed task uses it to decide on
     * re-showing.
     */
    public boolean isDismissed() {
        return dismissed;
    }
}
