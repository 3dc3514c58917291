/*
 * Builds the surface view for the library path chosen by AmazonUpscalerFactory, reading its cached
 * decision. This keeps the view and the upscaler on the same library, since a mismatched pair
 * would fail the instanceof check in the upscaler's initialize.
 */
package com.amazon.avod.upscaler;

import android.content.Context;
import android.view.SurfaceView;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Factory class to create the upscaling surface views to use based
 * on config/player treatments
 */
public class AmazonUpscalerSurfaceViewFactory {
    private static final String TAG = "AmazonUpscalerSurfaceViewFactory";

    @Nonnull
    public static SurfaceView createUpscalerSurfaceView(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        if (AmazonUpscalerFactory.shouldUseAmazonUpscalerLibrary()) {
            PlayerDLog.logf(TAG, "Creating fovea upscaler surface view using Amazon 1P library");
            return new AmazonUpscalerSurfaceView(context);
        } else {
            PlayerDLog.logf(TAG, "Creating fovea upscaler surface view using Myelin 3P library");
            return new UpscalerSurfaceView(context);
        }
    }
}
