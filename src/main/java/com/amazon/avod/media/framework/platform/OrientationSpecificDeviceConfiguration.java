/*
 * Adapts the landscape-normalized sizes of DeviceConfiguration to the current orientation, read
 * from the context on every getter call. Landscape returns them as stored, and any other
 * orientation swaps them, so 1920 by 1080 becomes width 1080, height 1920 in portrait. intialize
 * must run first because the getters read the saved context.
 */
package com.amazon.avod.media.framework.platform;

import android.content.Context;
import android.content.res.Configuration;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class OrientationSpecificDeviceConfiguration extends DeviceConfiguration {

    private Context mContext;


    @Override
    public void intialize(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "context");
        super.intialize(context);
    }

    @Override
    public int getScreenWidth() {
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return super.getScreenWidth();
        } else {
            return super.getScreenHeight();
        }
    }

    @Override
    public int getScreenHeight() {
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return super.getScreenHeight();
        } else {
            return super.getScreenWidth();
        }
    }

}
