/*
 * Supplies BatteryInfo to injection by calling BatteryInfo.getBatteryInfo with the stored Context
 * on every get; the constructor rejects a null Context with a NullPointerException.
 */
package com.amazon.avod.playback.capability;

import android.content.Context;

import com.amazon.avod.battery.BatteryInfo;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

public class BatteryInfoProvider implements Provider<BatteryInfo>
{
    private final Context mContext;

    @Inject
    public BatteryInfoProvider(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context);
    }

    @Nonnull
    @Override
    public BatteryInfo get() {
        return BatteryInfo.getBatteryInfo(mContext);
    }
}
