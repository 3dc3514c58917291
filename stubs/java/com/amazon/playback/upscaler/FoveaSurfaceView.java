// Stand-in for the platform "Fovea" upscaler library (com.amazon.playback.upscaler), which is not served on
// Maven Central. Only the members the player calls are present.
package com.amazon.playback.upscaler;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the upscaler renders to; a plain SurfaceView here.
 */
public class FoveaSurfaceView extends SurfaceView {
    public FoveaSurfaceView(final Context context) {
        super(context);
    }
}
