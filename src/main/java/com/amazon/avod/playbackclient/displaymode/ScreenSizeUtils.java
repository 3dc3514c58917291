package com.amazon.avod.playbackclient.displaymode;

import android.content.Context;

import com.amazon.avod.playback.framework.R;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Utility class for common calculations involving screen-size.
 */
public class ScreenSizeUtils {

    /**
     * Determines if the current device is considered compact-sized or not.
     *
     * @param context - device context
     * @return true if device is considered compact
     */
    public static boolean isCompactDevice(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "Context");
        // The answer comes from a boolean resource, so it follows the resource qualifiers of the
        // current configuration rather than a measured size.
        return context.getResources().getBoolean(R.bool.is_compact);
    }
}
