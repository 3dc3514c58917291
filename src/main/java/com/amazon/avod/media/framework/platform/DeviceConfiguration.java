/*
 * Records the default display's size in pixels, normalized so the stored width is never smaller
 * than the height. intialize must run before the getters, which otherwise return 0. It first takes
 * the deprecated Display size, then tries getRealMetrics through reflection, and when that
 * succeeds its values replace the first ones. Any reflection failure is logged and leaves the
 * earlier values in place.
 */
package com.amazon.avod.media.framework.platform;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.amazon.avod.util.PlayerDLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceConfiguration {
    private int mScreenWidth;
    private int mScreenHeight;
    private static final String PRIVATE_METHOD_GETMETRICS = "getRealMetrics";

    public void intialize(final Context context) {
        final Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        // Order matters: the API 1 sizes act as the fallback, and the reflective call below
        // overwrites them only if it succeeds.
        updateDeviceConfigurationAPI1(display);
        updateDeviceConfigurationAPI15(display);
        PlayerDLog.logf("DeviceConfiguration Width=%d, Height=%d", mScreenWidth, mScreenHeight);
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    @SuppressWarnings("deprecation")
    private void updateDeviceConfigurationAPI1(final Display display) {
        setWidthHeight(display.getWidth(), display.getHeight());
    }

    @TargetApi(15)
    private void updateDeviceConfigurationAPI15(final Display display) {
        final DisplayMetrics metrics = new DisplayMetrics();
        Method method = null;
        try {
            // The method is looked up by name on the runtime Display class with a DisplayMetrics
            // parameter; if it is absent, method stays null and the invoke step is skipped.
            method = display.getClass().getMethod(PRIVATE_METHOD_GETMETRICS, metrics.getClass());
        } catch (final SecurityException e) {
            PlayerDLog.exceptionf(e, "Could not get %s method using reflection", PRIVATE_METHOD_GETMETRICS);
        } catch (final NoSuchMethodException e) {
            PlayerDLog.exceptionf(e, "Could not get %s method using reflection", PRIVATE_METHOD_GETMETRICS);
        }

        if (method != null) {
            try {
                method.invoke(display, metrics);
                setWidthHeight(metrics.widthPixels, metrics.heightPixels);
            } catch (final IllegalArgumentException e) {
                PlayerDLog.exceptionf(e, "Could not invoke %s method using reflection", PRIVATE_METHOD_GETMETRICS);
            } catch (final IllegalAccessException e) {
                PlayerDLog.exceptionf(e, "Could not invoke %s method using reflection", PRIVATE_METHOD_GETMETRICS);
            } catch (final InvocationTargetException e) {
                PlayerDLog.exceptionf(e, "Could not invoke %s method using reflection", PRIVATE_METHOD_GETMETRICS);
            }
        }
    }

    private void setWidthHeight(final int width, final int height) {
        // Orders the pair so width holds the larger value, e.g. 1080 by 1920 is stored as width
        // 1920, height 1080; equal sides take the else branch with no visible change.
        if (width > height) {
            mScreenWidth = width;
            mScreenHeight = height;
        } else {
            mScreenWidth = height;
            mScreenHeight = width;
        }
    }
}
