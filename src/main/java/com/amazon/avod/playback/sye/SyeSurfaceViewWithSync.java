package com.amazon.avod.playback.sye;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

/**
 * <p>A {@link SurfaceView} that, on API 34, adds the root surface control to a {@link SurfaceSyncGroup}
 * after a resize, so that the next draw is synchronized with the Android framework rendering.</p>
 *
 * <p>On other versions of Android, we remain with the default behavior provided by {@link android.view.SurfaceView}.</p>
 */
public class SyeSurfaceViewWithSync extends SurfaceView {

    private static final String SURFACE_SYNC_GROUP_NAME = "sye-surface-sync";

    /**
     * The surface sync group that we are going to be a part of.
     */
    private SurfaceSyncGroup mSurfaceSyncGroup;

    /**
     * Handler used to set up the sync group on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SyeSurfaceViewWithSync(final Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Runs only on API 34 exactly. All other versions keep plain SurfaceView behavior.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Posted to the main looper, so the group is created on the main thread after the
            // current size change returns.
            mMainHandler.post(() -> {
                // create the surface sync group
                final AttachedSurfaceControl root = getRootSurfaceControl();
                // The root is null while the view is detached. In that case no sync group is made
                // for this resize.
                if (root != null) {
                    mSurfaceSyncGroup = new SurfaceSyncGroup(SURFACE_SYNC_GROUP_NAME);
                    // The group is stored before add, so even if add fails, the next invalidate
                    // marks it ready and clears it.
                    final boolean attached = mSurfaceSyncGroup.add(root, () -> {});
                    if (attached) {

                        // if we have attached, then make the invalidation call as soon as possible after
                        // the resize has completed
                        invalidate();
                        root.applyTransactionOnDraw(new SurfaceControl.Transaction());
                    }
                }
            });
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // If we are in a group, mark ourselves as ready and clear out the sync.
            maybeMarkSyncReadyAndClear();
        }
    }

    // Marks the pending sync group, if any, as ready and clears it
    public void maybeMarkSyncReadyAndClear() {
        // Clearing after marking means each group is marked ready at most once. A later resize
        // replaces a still-pending group.
        if (mSurfaceSyncGroup != null) {
            mSurfaceSyncGroup.markSyncReady();
            mSurfaceSyncGroup = null;
        }
    }
}
