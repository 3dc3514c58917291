/*
 * Fades the video player in and out by animating the alpha of a full-size black view placed in a
 * parent view group. initialize creates and attaches that view through the UI handler, and
 * transitionOut and transitionIn then start one of two reusable alpha animations on it. A listener
 * shows the view when an animation starts, hides it after fading in, and passes the completion
 * callback to the executor. terminate detaches the view; once there is no view, a transition only
 * submits its callback.
 */
package com.amazon.avod.media.ads.internal;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used to fade in/out VideoPlayer
 */
public class AdTransitioner {

    /**
     * All view work is posted here, so view changes run on the handler's thread and in posting
     * order.
     */
    private final Handler mUiHandler;
    /**
     * Fades the black view from transparent to opaque, covering the player.
     */
    private final Animation mTransitionOutAnimation;
    /**
     * Fades the black view from opaque to transparent; the view is then set to GONE.
     */
    private final Animation mTransitionInAnimation;
    private final ExecutorService mExecutor;
    /**
     * Null until initialize creates it or one is injected, and null again after terminate
     * finishes; startTransition checks this to skip animating.
     */
    private View mTransitionView;
    /**
     * Non-null only between a successful initialize and terminate, which is what lets initialize
     * run again after terminate.
     */
    private ViewGroup mParentViewGroup;

    /**
     * Creates a new instance of {@code AdTransitioner}
     * @param executor Used for executing completion callbacks
     */
    public AdTransitioner(final ExecutorService executor) {
        // The 1→0 fade goes in the transitionIn slot and the 0→1 fade in the transitionOut slot,
        // matching the order of the injecting constructor's parameters.
        this(Handlers.getUIHandler(), null, executor,
                createAlphaAnimation(1.0F, 0.0F, new AccelerateInterpolator()),
                createAlphaAnimation(0.0F, 1.0F, new DecelerateInterpolator()));
    }

    /**
     * Allows the handler, transition view and animations to be injected.
     */
    AdTransitioner(@Nonnull final Handler uiHandler,
                   @Nullable final View transitionView,
                   @Nonnull final ExecutorService executor,
                   @Nonnull final Animation transitionInAnimation,
                   @Nonnull final Animation transitionOutAnimation) {
        mUiHandler = Preconditions.checkNotNull(uiHandler, "uiHandler");
        mTransitionView = transitionView;
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mTransitionOutAnimation = Preconditions.checkNotNull(transitionOutAnimation, "transitionOutAnimation");
        mTransitionInAnimation = Preconditions.checkNotNull(transitionInAnimation, "transitionInAnimation");
    }

    /**
     * Called to inflate the view used to transition VideoPlayer
     * @param parentViewGroup View in which the transition view will reside
     */
    public void initialize(@Nullable final ViewGroup parentViewGroup) {
        // A call with a null parent leaves this field null, so a later call is still allowed.
        Preconditions.checkState(mParentViewGroup == null, "Initialize may only be called once.");
        // With a null parent and no injected view, mTransitionView stays null and every transition
        // just submits its callback.
        if (parentViewGroup == null) {
            PlayerDLog.warnf("AdTransitioner disabled as the parent view group is null.");
            return;
        }

        mParentViewGroup = Preconditions.checkNotNull(parentViewGroup);

        if (mTransitionView == null) {
            mTransitionView = new View(parentViewGroup.getContext());
        }

        // The view is set up and attached on the UI handler, so transitions posted after this call
        // find it attached.
        mUiHandler.post(() -> {
            // GONE until the first transition, so the black view does not cover anything before
            // then.
            mTransitionView.setVisibility(View.GONE);
            mTransitionView.setBackgroundColor(Color.rgb(0, 0, 0));

            final RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            // Index 0 puts the view first in the child order, so it is drawn beneath the other
            // children.
            parentViewGroup.addView(mTransitionView, 0, params);
        });
    }

    /**
     * Called to terminate any view inflated during the initialize operation
     */
    public void terminate() {
        ViewGroup parentViewGroup = mParentViewGroup;
        // Cleared at once, not in the posted task, so initialize may be called again right away.
        mParentViewGroup = null;

        if (parentViewGroup != null) {
            mUiHandler.post(() -> {
                parentViewGroup.removeView(mTransitionView);
                // If initialize ran again before this task, the view is reused instead of dropped.
                if (mParentViewGroup == null) {
                    mTransitionView = null;
                }
            });
        }
    }

    @Nonnull
    public ExecutorService getExecutor() {
        return mExecutor;
    }

    public void transitionOut(final TimeSpan transitionTime, final Runnable completionCallback) {
        startTransition(mTransitionOutAnimation, transitionTime, completionCallback, false);
    }

    public void transitionIn(final TimeSpan transitionTime, final Runnable completionCallback) {
        startTransition(mTransitionInAnimation, transitionTime, completionCallback, true);
    }

    /**
     * Both animations use this; fill-after keeps the final alpha, so the view stays opaque after a
     * fade-out instead of snapping back.
     */
    private static AlphaAnimation createAlphaAnimation(final float fromAlpha, final float toAlpha, final Interpolator interpolator) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setInterpolator(interpolator);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        return animation;
    }

    /**
     * hideTransitionView is true only for the fade-in, which sets the view to GONE when it ends.
     */
    private void startTransition(final Animation animation, final TimeSpan transitionTime, final Runnable completionCallback, final boolean hideTransitionView) {
        mUiHandler.post(() -> {
            // No view means no initialize or a finished terminate; the callback still runs, so
            // callers are not left waiting.
            if (mTransitionView == null) {
                if (completionCallback != null) {
                    mExecutor.submit(completionCallback);
                }
                return;
            }
            // The same Animation object is reused for each direction, so its listener and duration
            // are reset on every call; for example, a 500 ms TimeSpan gives a 500 ms fade.
            animation.setAnimationListener(new TransitionAnimationListener(completionCallback, hideTransitionView));
            animation.setDuration(transitionTime.getTotalMilliseconds());

            // We should set the view to invisible, rather than gone, before the animation is to
            // begin in order to set the initial conditions of the animation.  The view will be set
            // to gone once the animation ends via the TransitionAnimationListener (if applicable).
            if (mTransitionView.getVisibility() == View.GONE) {
                mTransitionView.setVisibility(View.INVISIBLE);
            }
            mTransitionView.startAnimation(animation);
        });
    }

    class TransitionAnimationListener implements android.view.animation.Animation.AnimationListener {
        private final Runnable mCompletionCallback;
        private final boolean mHideTransitionView;

        public TransitionAnimationListener(final Runnable completionCallback) {
            this(completionCallback, false);
        }

        public TransitionAnimationListener(final Runnable completionCallback, final boolean hideTransitionView) {
            mCompletionCallback = completionCallback;
            mHideTransitionView = hideTransitionView;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mTransitionView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the fade-in removes the view; after a fade-out it stays visible and opaque
            // because of fill-after.
            if (mHideTransitionView) {
                mTransitionView.setVisibility(View.GONE);
            }

            // Since the animation callback is running on the UI thread we should punt the callback
            // to the Executor so that it is not blocked by the client
            if ( mCompletionCallback != null ) {
                // Submitted rather than run here, because this method runs on the UI thread.
                mExecutor.submit(mCompletionCallback);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // No-op
        }
    }
}
