package com.amazon.video.sdk.avod.playbackclient.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.debug.DebugDialogBuilder;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.player.sdk.R;
import com.amazon.video.sdk.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.video.sdk.avod.playbackclient.control.PlaybackEventDispatchFactory;
import com.amazon.video.sdk.avod.playbackclient.control.states.PlaybackControllerContext;
import com.amazon.video.sdk.player.PlaybackSessionLifecycle;
import com.amazon.video.sdk.player.PlayerConfig;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

/**
 * Represents debug feature related to playbackDebugDialog
 */
public class DebugDialogFeature implements PlaybackSessionLifecycle {

    /**
     * Dialog and button work is posted here. The public constructor binds it to the main looper,
     * so that work runs on the UI thread.
     */
    private final Handler mHandler;
    private final boolean mEnableDebugOptions;
    private final DialogBuilderFactory mDialogBuilderFactory;

    /**
     * Weak so the feature does not keep the parent view's context reachable after it is gone.
     */
    private WeakReference<Context> mContext;
    private boolean mIsActive = false;  // used as gatekeeper to make sure playback is active.
    private Dialog mDialog = null;  //dialog used for show debug info about playback & video.
    private DebugDialogBuilder mDialogBuilder;
    private View mDebugDialogButton;
    private DiagnosticsController mDiagnosticsController;
    private PlaybackEventDispatch mPlaybackEventDispatch;
    private PlaybackExperienceController mPlaybackExperienceController;
    // Start listener that prepares the debug dialog when playback starts.
    private final PlaybackStateEventListener mPlaybackStartListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(@Nonnull final PlaybackEventContext obj) {
            onPlaybackStarting();
        }
    };

    /**
     * Constructor for DebugDialogFeature
     * @param playerConfig  player configuration; decides whether debug options are enabled.
     */
    public DebugDialogFeature(@Nonnull final PlayerConfig playerConfig) {
        // Main looper so posted view and dialog operations run on the UI thread.
        this(playerConfig, new Handler(Looper.getMainLooper()), new DialogBuilderFactory());
    }

    // Constructor taking the handler and dialog builder factory to use
    DebugDialogFeature(@Nonnull final PlayerConfig playerConfig,
                       @Nonnull final Handler handler,
                       @Nonnull final DialogBuilderFactory dialogBuilderFactory) {
        mHandler = Preconditions.checkNotNull(handler, "handler");
        mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory, "dialogBuilderFactory");
        // Read once here; the flag is fixed for the lifetime of this feature.
        mEnableDebugOptions = playerConfig.getAdditionalConfigs().getEnableDebugOptions();
    }

    /**
     * Preparing dialog and show the button.
     */
    private void onPlaybackStarting() {
        // The context comes from onParentViewChanged and both controllers from onPrepared. If
        // either call has not run, or the context was collected, the start is ignored and no
        // button is shown.
        final Context context = mContext != null ? mContext.get() : null;
        if (context == null || mDiagnosticsController == null || mPlaybackExperienceController == null) {
            return;
        }

        mDialogBuilder = mDialogBuilderFactory.create()
                .setContext(context)
                .setDiagnosticsController(mDiagnosticsController)
                .setPlaybackExperienceController(mPlaybackExperienceController);
        // Must be set before getOrCreateDialog, whose checkState would otherwise throw
        // IllegalStateException.
        mIsActive = true;  // Playback has started.
        final Dialog dialog = getOrCreateDialog();  // need to call it to create Dialog.
        if (mDebugDialogButton != null){
            mDebugDialogButton.setVisibility(View.VISIBLE);
            // The click listener captures the dialog created here, not whatever mDialog holds
            // later.
            mDebugDialogButton.setOnClickListener(v -> dialog.show());
        }
    }

    /**
     * Returns the dialog, creating it on first use.
     */
    @Nonnull
    private Dialog getOrCreateDialog() {
        // Throws IllegalStateException unless playback has started.
        Preconditions.checkState(mIsActive);  // disallow creation of Dialog if isActive is false.
        // Built once; later starts reuse it until destroyDialog clears it.
        if (mDialog == null) {
            mDialog = mDialogBuilder.create();
        }
        return mDialog;
    }

    /**
     * Dismiss the dialog being used for debugging and remove the debug button from its parent.
     */
    private void destroyDialog() {
        // Posted so dismiss and removeView run on the handler's thread. The runnable reads the
        // dialog field when it runs; the button is captured when it is posted.
        final View debugButton = mDebugDialogButton;
        mHandler.post(() -> {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (debugButton != null) {
                final ViewGroup btnViewGroup = (ViewGroup) debugButton.getParent();
                if (btnViewGroup != null) {
                    btnViewGroup.removeView(debugButton);
                }
                if (mDebugDialogButton == debugButton) {
                    mDebugDialogButton = null;
                }
            }
        });
    }

    @Override
    public void onPrepared(@Nonnull final VideoPresentation videoPresentation) {
        Preconditions.checkNotNull(videoPresentation, "videoPresentation");
        mDiagnosticsController = videoPresentation.getDiagnosticsController();
        // attach the event dispatch only if diagnostics are enabled and debug options are enabled in config
        if (mDiagnosticsController.isEnabled() && mEnableDebugOptions) {
            final VideoPlayer videoPlayer = videoPresentation.getPlayer();
            mPlaybackExperienceController = videoPlayer.getPlaybackExperienceController();
            final PlaybackControllerContext playbackControllerContext = new PlaybackControllerContext("Main");
            PlaybackEventDispatchFactory playbackEventDispatchFactory = new PlaybackEventDispatchFactory();
            mPlaybackEventDispatch = playbackEventDispatchFactory.createAndAttachDispatch(videoPlayer, playbackControllerContext);
            // The player's events reach the dispatch's listeners only after this call.
            mPlaybackEventDispatch.initialize();
        }
    }

    @Override
    public void onParentViewChanged(@Nonnull final ViewGroup parentView) {
        Preconditions.checkNotNull(parentView, "parentView");

        // Setup or clean-up the playback start listener if we wish for this feature to be active or not
        // based on the view's context not being null.
        if (parentView.getContext() != null && mDiagnosticsController != null && mDiagnosticsController.isEnabled() && mEnableDebugOptions) {
            // Without an attached dispatch, the start listener is never registered, so playback
            // start will not show the button.
            if(mPlaybackEventDispatch != null) {
                mPlaybackEventDispatch.addPlaybackStateEventListener(mPlaybackStartListener);
            }
            final Context context = parentView.getContext();
            if (context == null){
                return;
            }
            mContext = new WeakReference<>(context);

            // A button already present in the layout is used as is. Nothing is created, positioned
            // or added.
            mDebugDialogButton = parentView.getRootView().findViewById(R.id.avod_sdk_debug_button);
            if (mDebugDialogButton != null) {
                return;
            }

            if (mDebugDialogButton == null) {
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final Resources res = parentView.getResources();
                // Places the button in the top-right corner with equal top and right margins.
                layoutParams.topMargin = res.getDimensionPixelSize(R.dimen.avod_debug_button_margins);
                layoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.avod_debug_button_margins);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                final int paddingSpacing = res.getDimensionPixelSize(R.dimen.avod_spacing_xxsmall);

                mDebugDialogButton = new ImageButton(context);
                mDebugDialogButton.setId(R.id.avod_sdk_debug_button);
                mDebugDialogButton.setLayoutParams(layoutParams);
                mDebugDialogButton.setPadding(paddingSpacing, paddingSpacing, paddingSpacing, paddingSpacing);
                mDebugDialogButton.setBackgroundResource(R.drawable.diagnostics_default);
                // Add the button on the handler's thread, preferably to the root view so it is drawn
                // above the other views; otherwise to the parent view.
                final View finalDebugButton = mDebugDialogButton;
                // The parentView captured here is the one passed to this call. The getParent()
                // check stops the same button being added twice, because addView throws if the
                // child already has a parent.
                mHandler.post(() -> {
                    if (finalDebugButton != null && finalDebugButton.getParent() == null) {
                        try {
                            final ViewGroup rootView = (ViewGroup) parentView.getRootView();
                            if (rootView != null && rootView != parentView) {
                                rootView.addView(finalDebugButton);
                            } else {
                                parentView.addView(finalDebugButton);
                            }
                            // Keep the button above its sibling views.
                            finalDebugButton.bringToFront();
                        } catch(final Exception ex) {
                            // Clearing the field keeps onPlaybackStarting from wiring up a button
                            // that was never attached.
                            PlayerDLog.logf("DebugDialogFeature failed to add button because of exception: ", ex);
                            mDebugDialogButton = null;
                        }
                    }
                });
            }
        } else {
            if(mPlaybackEventDispatch != null) {
                mPlaybackEventDispatch.removePlaybackStateEventListener(mPlaybackStartListener);
            }
        }
    }

    @Override
    public void onStarted(@Nonnull final VideoPresentation videoPresentation) {
    }

    @Override
    public void onTerminate() {
        // Dismissal and button removal are posted and run after the fields below have been
        // cleared.
        destroyDialog();
        // Release the DiagnosticsController
        if(mDiagnosticsController != null) {
            // Dispose on the handler's thread.
            mHandler.post(() ->mDiagnosticsController.dispose());
        }
        // mIsActive denotes whether a stream is currently playing.
        mIsActive = false;
        // Drop references so the feature can be garbage collected.
        mDebugDialogButton = null;
        mDialogBuilder = null;
        mContext = null;
    }

    @Override
    public void onDestroy() {
        // No-op at the moment
    }

    // Creates the builders for the debug dialog
    static class DialogBuilderFactory {
        @Nonnull
        public DebugDialogBuilder create() {
            final DebugDialogBuilder dialogBuilder = new DebugDialogBuilder();
            return dialogBuilder;
        }
    }

}
