/*
 * Static helpers for the SDK's Android UI. They choose icon and colour resources for a
 * ScreenDevice, convert and tint drawables, read theme values, check orientation and screen size,
 * capture the content view, and fetch remote images. Both image loaders look up ImageCache by URL
 * first. On a miss they issue an asynchronous GET, decode the bytes down-sampled toward IMAGE_SIZE
 * on both sides, and store the bitmap in the cache before delivering it. The tinting helpers take
 * theme attribute ids and resolve them through getThemeColor and getThemeInteger.
 */
package tv.belsario.repackaged;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import tv.belsario.R;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class UiUtils {

    private static final String TAG = "ee";

    /**
     * Target width and height given to decodeSampledBytes for each image downloaded by either
     * loader.
     */
    public static final int IMAGE_SIZE = 300;

    /**
     * alpha is a fraction from 0 to 1, scaled to the 0–255 channel and truncated, so 0.5 gives 127
     * and 1.0 gives 255. The input colour's own alpha is dropped while its red, green and blue are
     * kept.
     */
    public static int withAlpha(double alpha, int color) {
        return Color.argb((int)(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Returns the drawable resource id of the icon for the given device.
     */
    public static int getDeviceIconRes(ScreenDevice d) {

        // Each branch picks the active or inactive variant from isActive. For Roku, test,
        // Chromecast and Fire TV devices, the lowercased modelName also selects a model-specific
        // icon, so those types need a non-null modelName.
        boolean isDeviceActive = d.isActive();
        switch (d.getDeviceType()) {
            case TEST_DEVICE:
            // TEST_DEVICE falls through to ROKU and gets the same icons. "stick" is tested before
            // "tcl", so a model name containing both words gets the stick icon.
            case ROKU: {
                if (d.modelName.toLowerCase().contains("stick")) {
                    if (isDeviceActive) {
                        return R.drawable.vzb_ic_roku_stick_active;
                    } else {
                        return R.drawable.vzb_ic_roku_stick_inactive;
                    }
                } else if (d.modelName.toLowerCase().contains("tcl")) {
                    if (isDeviceActive) {
                        return R.drawable.vzb_ic_tcl_active;
                    } else {
                        return R.drawable.vzb_ic_tcl_inactive;
                    }
                } else if (isDeviceActive) {
                    return R.drawable.vzb_ic_roku_active;
                } else {
                    return R.drawable.vzb_ic_roku_inactive;
                }
            }
            case CHROMECAST:
                if (d.modelName.toLowerCase().contains("nexus")) {
                    if (isDeviceActive) {
                        return R.drawable.vzb_ic_nexus_active;
                    } else {
                        return R.drawable.vzb_ic_nexus_inactive;
                    }
                } else {
                    if (isDeviceActive) {
                        return R.drawable.vzb_ic_googlecast_active;
                    } else {
                        return R.drawable.vzb_ic_googlecast_inactive;
                    }
                }
            case FIRETV: {
                if (d.modelName.toLowerCase().contains("stick")) {
                    if (isDeviceActive) {
                        return R.drawable.vzb_ic_firetv_stick_active;
                    } else {
                        return R.drawable.vzb_ic_firetv_stick_inactive;
                    }
                } else {
                    if (isDeviceActive) {
                        return R.drawable.vzb_ic_firetv_active;
                    } else {
                        return R.drawable.vzb_ic_firetv_inactive;
                    }
                }
            }
            case LG_NETCAST:
            case LG_WEBOS:
                if (isDeviceActive) {
                    return R.drawable.vzb_ic_lg_active;
                } else {
                    return R.drawable.vzb_ic_lg_inactive;
                }
            case SAMSUNGTV_SMART:
                if (isDeviceActive) {
                    return R.drawable.vzb_ic_samsung_active;
                } else {
                    return R.drawable.vzb_ic_samsung_inactive;
                }
            case SAMSUNGTV_TIZEN:
                if (isDeviceActive) {
                    return R.drawable.vzb_ic_samsung_active;
                } else {
                    return R.drawable.vzb_ic_samsung_inactive;
                }
            case SONY_BDP:
                if (isDeviceActive) {
                    return R.drawable.vzb_ic_sony_bdp_active;
                } else {
                    return R.drawable.vzb_ic_sony_bdp_inactive;
                }
            case SONYTV_2014:
            case SONY_ANDROID_TV:
                if (isDeviceActive) {
                    return R.drawable.vzb_ic_sony_active;
                } else {
                    return R.drawable.vzb_ic_sony_inactive;
                }
            case VIZIO:
            case VIZIO_SMARTCAST:
                if (isDeviceActive) {
                    return R.drawable.vzb_ic_vizio_active;
                } else {
                    return R.drawable.vzb_ic_vizio_inactive;
                }
            case XBOX_ONE:
                if (isDeviceActive) {
                    return R.drawable.vzb_ic_xbox_one_active;
                } else {
                    return R.drawable.vzb_ic_xbox_one_inactive;
                }
            // The phone icon is returned whatever the active state; any type not matched above
            // gets the logo.
            case ANDROID:
                return R.drawable.vzb_ic_phone;
            default:
                return R.drawable.vzb_belsario_logo;
        }
    }

    /**
     * Captures only the activity's content view (android.R.id.content), not the whole window. A
     * null activity returns null.
     */
    public static Bitmap captureScreen(Activity activity) {

        Bitmap bitmap = null;

        View screenView;

        if (activity != null) {

            screenView = activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);

            screenView.setDrawingCacheEnabled(true);

            // take screen shot
            screenView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The bitmap is made from the drawing cache while caching is still enabled; the cache
            // is switched off only afterwards.
            bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
            screenView.setDrawingCacheEnabled(false);

        }

        return bitmap;

    }

    public static Bitmap drawableToBitmap(Context context, int drawableResID) {
        Bitmap bitmap = null;
        try {
            // A BitmapDrawable yields its own bitmap, which is shared with the drawable. Other
            // drawable kinds are decoded from the resource instead, and this gives null for
            // resources BitmapFactory cannot decode. Any exception is logged and null is returned.
            Drawable drawable = ContextCompat.getDrawable(context, drawableResID);
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmap = bitmapDrawable.getBitmap();
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResID);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error converting drawable to bitmap", e);
        }
        return bitmap;
    }

    public static void tintDrawable(Context context, Drawable drawable, int themeAttr) {
        // mutate gives this drawable its own state, so the filter does not spread to other
        // drawables loaded from the same resource. SRC_ATOP paints the colour only where the
        // drawable is already drawn, which keeps its shape.
        drawable.mutate().setColorFilter(getThemeColor(context, themeAttr), PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintDrawableWithAlpha(Context context, Drawable drawable, int colorAttr, int alphaAttr) {
        int colorValue = getThemeColor(context, colorAttr);
        // The value is passed to setAlpha, which uses a 0–255 range. If the theme does not define
        // the attribute, getThemeInteger returns 0 and the drawable becomes fully transparent.
        int alphaValue = getThemeInteger(context, alphaAttr);
        drawable.mutate().setColorFilter(colorValue, PorterDuff.Mode.SRC_ATOP);
        drawable.mutate().setAlpha(alphaValue);

        Logger.v(TAG, "TINTING DRAWABLE - COLOR =" + colorValue + " ALPHA = " + alphaValue);
    }

    public static void loadImageInto(final ImageView view, final String url) {
        // On a cache hit the image is set at once; on a miss the view keeps its current image
        // until a download succeeds.
        Bitmap cachedImage = ImageCache.getInstance().get(url);
        if (cachedImage != null) {
            view.setImageBitmap(cachedImage);
        } else {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "image/*");

            AsyncHttp.getInstance().get(url, headers, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // A failed fetch is only logged; nothing is shown in the view.
                    Logger.d(TAG, "failed to fetch image: " + error);
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {

                    try {
                        Logger.d(TAG, "Setting image view");
                        // Decoding, caching and setting the view share one try block, so an
                        // exception in any step is printed and the remaining steps are skipped.
                        Bitmap bm = BitmapHelper.decodeSampledBytes(responseBody, IMAGE_SIZE, IMAGE_SIZE);
                        ImageCache.getInstance().put(url, bm);
                        view.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }

    }

    public static void loadImage(final String url, final ICommandCallback<Bitmap> listener) {

        // listener may be null; in that case the image is still fetched and cached, but no result
        // is reported.
        Bitmap cachedImage = ImageCache.getInstance().get(url);
        if (cachedImage != null) {
            if (listener != null) {
                listener.onSuccess(cachedImage);
            }
            return;
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "image/*");

        AsyncHttp.getInstance().get(url, headers, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Logger.d(TAG, "failed to fetch image: " + error);
                if (listener != null) {
                    // error may be null, and then a fixed message is used; both cases report
                    // GENERIC_ERROR.
                    listener.onFailure(BelsarioError.newError("GENERIC_ERROR", (error != null ? error.getLocalizedMessage()
                            : "Unknown error getting Image Async")));
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {

                try {
                    Logger.d(TAG, "fetched image!");
                    Bitmap bm = BitmapHelper.decodeSampledBytes(responseBody, IMAGE_SIZE, IMAGE_SIZE);

                    // The bitmap is cached before the listener runs, so a later call for the same
                    // URL can be answered from the cache without a download.
                    ImageCache.getInstance().put(url, bm);

                    if (listener != null) {
                        listener.onSuccess(bm);
                    }

                } catch (Exception e) {
                    // The catch covers decoding, caching and the listener's own onSuccess, so an
                    // exception from any of them is turned into a GENERIC_ERROR failure.
                    if (listener != null) {
                        listener.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                    }
                }
            }

        });

    }

    public static boolean isLandscape(Context context) {
        // A null context gives false. Any orientation other than landscape or portrait makes both
        // this check and isPortrait false.
        return (context != null) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return (context != null) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isSmallScreen(Context context) {
        // Uses the smallest screen width in dp, which does not change on rotation. A value of 599
        // counts as small and 600 as tablet, and a null context makes both checks false.
        return (context != null) && context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isTablet(Context context) {
        return (context != null) && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getThemeColor(Context context, int themeAttr) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, attribute references are followed to the final value. If
        // the attribute is missing, value keeps its default data and 0 is returned.
        context.getTheme().resolveAttribute(themeAttr, value, true);
        return value.data;
    }

    public static int getThemeInteger(Context context, int attr) {
        final int[] attrs = new int[]{
                attr
        };

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // Returns 0 when the theme does not define the attribute.
        int value = ta.getInteger(0, 0);
        return value;
    }

    public static boolean getThemeBoolean(Context context, int attr) {
        final int[] attrs = new int[]{
                attr
        };

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        boolean value = ta.getBoolean(0, false);
        return value;
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        final int[] attrs = new int[]{
                attr
        };

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // Returns null when the theme does not define the attribute.
        Drawable value = ta.getDrawable(0);
        return value;
    }

    public static int getDeviceColorRes(ScreenDevice d) {

        // Only Roku, Chromecast, Fire TV, LG, Samsung and Sony BDP types have their own selector.
        // Every other type, including TEST_DEVICE and the other Sony types, leaves the switch and
        // gets the phone selector.
        switch (d.getDeviceType()) {
            case ROKU:
                return R.color.vzb_device_roku_selector;
            case CHROMECAST:
                return R.color.vzb_device_chromecast_selector;
            case FIRETV:
                return R.color.vzb_device_firetv_selector;
            case LG_NETCAST:
            case LG_WEBOS:
                return R.color.vzb_device_lg_selector;
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                return R.color.vzb_device_samsung_selector;
            case SONY_BDP:
                return R.color.vzb_device_sony_bdp_selector;
        }

        return R.color.vzb_device_phone_selector;

    }

}
