/*
 * Turns configured UI strings into display text by substituting placeholder tokens: the local
 * screen kind, the app label, a target device's id and name, and icon tokens that become image
 * spans. enrich handles the local tokens and icons and returns styled text. enrichForDevice runs
 * enrich, flattens the result to a String and then fills in the device tokens, so icon spans are
 * lost on that path. replaceText and replaceTokens are standalone helpers. The application context
 * is stored instead of the context passed in.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import tv.belsario.R;
import tv.belsario.utils.Logger;

/**
 * This class takes a given text in UiStrings and applies some filters
 * to replace special tokens or icons found in the strings, e.g. the
 * local device type (phone or tablet), the app name, the screen device
 * type and friendly name, and icon tokens.
 */
public final class UiConfigTextEnricher {

    private static final String TAG = "UiConfigTextEnricher";
    /**
     * Maps each icon token to its drawable and the theme color attribute used to tint it.
     */
    private static final Map<String, IconSpec> ICON_SPANS = new HashMap<String, IconSpec>() {
        {
            // Keep default color unless a themed color attr is needed.
            put("<icon_cast>",
                    new IconSpec(R.drawable.vzb_ic_media_route_off_mono_dark, R.attr.vzb_tertiaryColor));
        }
    };

    private static class IconSpec {
        final int drawableRes;
        final int colorAttr;

        IconSpec(int drawableRes) {
            // -1 marks that no color attribute is set; hasColorAttr tests for it.
            this(drawableRes, -1);
        }

        IconSpec(int drawableRes, int colorAttr) {
            this.drawableRes = drawableRes;
            this.colorAttr = colorAttr;
        }

        private boolean hasColorAttr() {
            return colorAttr != -1;
        }
    }

    private final Context context;

    public UiConfigTextEnricher(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            // A null context is kept as null; getDeviceType then returns "local device", and
            // getAppName catches the resulting exception and returns "".
            this.context = context;
        }
    }

    private ImageSpan createIconSpan(IconSpec iconSpec) {
        // The first ImageSpan only loads the drawable from its resource id; a new span wraps the
        // possibly tinted drawable with alignment 0, the bottom alignment.
        Drawable icon = new ImageSpan(context, iconSpec.drawableRes).getDrawable();
        FragmentActivity activity = UiConfigRegistry.getDefaults().getRemoteActivity();
        // Tinting needs the remote activity to resolve the theme attribute; mutate keeps the color
        // filter from changing other users of the same drawable resource.
        if (activity != null && iconSpec.hasColorAttr()) {
            int color = UiUtils.getThemeColor(activity, iconSpec.colorAttr);
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return new ImageSpan(icon, 0);
    }

    private String getAppName() {
        String appName = "";
        try {
            appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }
        return appName;
    }

    private CharSequence replaceIcons(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Set<Map.Entry<String, IconSpec>> iconEntries = ICON_SPANS.entrySet();
        for (Map.Entry<String, IconSpec> iconEntry : iconEntries) {
            String pattern = iconEntry.getKey();
            String content = builder.toString();
            try {
                // Each pass swaps the first remaining token for one space and spans that space.
                // For example, "Tap <icon_cast> here" has the 11-character token at index 4,
                // giving "Tap   here" with the icon over index 4. An exception stops only the
                // current pattern and keeps the replacements already made.
                while (content.contains(pattern)) {
                    int indexOfCast = content.indexOf(pattern);
                    // Replace the icon text XYZ with a space character.
                    builder.replace(indexOfCast, indexOfCast + pattern.length(), " ");
                    // And make it appear as an icon thru ImageSpan.
                    builder.setSpan(createIconSpan(iconEntry.getValue()),
                            indexOfCast, Math.min(indexOfCast + 1, builder.length()),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // Re-reading the text is required because the builder has shrunk; without it
                    // the contains check would never turn false.
                    content = builder.toString();
                }
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }
        return builder;
    }

    private String getDeviceType() {
        if (context != null) {
            return UiUtils.isSmallScreen(context) ? "phone" : "tablet";
        }
        return "local device";
    }

    CharSequence enrich(CharSequence text) {
        // Null becomes an empty string, and empty text is returned unchanged.
        if (text == null) {
            text = "";
        }

        if (TextUtils.isEmpty(text)) {
            return text;
        }

        // String.replace swaps every literal occurrence, not just the first.
        text = text.toString().replace("<remote_device_screen_type>", getDeviceType());
        text = text.toString().replace("<app_name>", getAppName());

        // toString drops any spans the input already carried before the icon spans are added.
        text = replaceIcons(text.toString());
        return text;
    }

    public String replaceText(String str, String pattern, String replacement) {
        if (TextUtils.isEmpty(str)) str = "";

        if ((!TextUtils.isEmpty(pattern))
                && (str.length() > 0)
                && (!TextUtils.isEmpty(replacement))) {
            // replaceAll treats pattern as a regular expression, and $ or \ in the replacement
            // have special meaning. An empty pattern or replacement leaves the text unchanged, and
            // a null or empty str returns "".
            str = str.replaceAll(pattern, replacement);
        }
        return str;
    }

    public String replaceTokens(String str, HashMap<String, String> tokens) {
        if (str == null) str = "";

        if (!TextUtils.isEmpty(str)) {
            for (HashMap.Entry<String, String> token : tokens.entrySet()) {
                // Literal replacement in HashMap iteration order, which is not fixed; this matters
                // when one token's value contains another token's key.
                str = str.toString().replace(token.getKey(), token.getValue());
            }
        }
        return str;
    }

    public String enrichForDevice(String maybeEmbeddedStr, ScreenDevice device) {
        if (maybeEmbeddedStr == null) maybeEmbeddedStr = "";

        if (TextUtils.isEmpty(maybeEmbeddedStr)) {
            return maybeEmbeddedStr;
        }

        maybeEmbeddedStr = enrich(maybeEmbeddedStr).toString();

        if (device != null) {
            // The device-type token is filled with the device id, or "TV" when the id is null.
            String deviceType = (device.deviceId != null) ? device.deviceId : "TV";
            maybeEmbeddedStr = maybeEmbeddedStr.replace("<screen_device_type>", deviceType);

            String deviceName = (device.friendlyName != null) ? device.friendlyName : "";
            maybeEmbeddedStr = maybeEmbeddedStr.replace("<screen_friendly_name>", deviceName);
        }
        return maybeEmbeddedStr;
    }
}
