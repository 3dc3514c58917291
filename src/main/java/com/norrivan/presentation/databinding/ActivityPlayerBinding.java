/*
 * Abstract binding for the activity_player layout: it keeps final references to fifteen views and
 * the bindable PlayerContract.ViewModel, and offers static inflate and bind factories. Every
 * factory ends in a ViewDataBinding call with the activity_player layout id and casts the result,
 * relying on DataBinderMapperImpl to build ActivityPlayerBindingImpl for that layout; the subclass
 * supplies setViewModel and the bindings that read mViewModel.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.norrivan.presentation.R;
import com.norrivan.presentationcommon.player.PlayerContract;

public abstract class ActivityPlayerBinding extends ViewDataBinding {
    public final ComposeView composeBingeContainer;
    public final ComposeView composeNetworkDialog;
    public final ComposeView composeRecommendationPlayer;
    public final ComposeView composeStreamSelection;
    public final ComposeView composeTrackSelection;
    public final ImageButton exoFullscreen;
    public final ImageButton playerBackButton;
    public final ConstraintLayout playerScreen;
    public final FrameLayout playerView;
    public final View recommendationsLayerPlaceholder;
    public final Button skipButton;
    public final TextView videoStreamId;
    public final TextView videoSubTitle;
    public final TextView videoTitle;
    public final PlayerView videoView;
    /**
     * Kept protected so ActivityPlayerBindingImpl can read it in executeBindings and in click
     * callbacks; it stays null until setViewModel runs, and getViewModel returns it as is.
     */
    @Bindable
    protected PlayerContract.ViewModel mViewModel;

    public abstract void setViewModel(PlayerContract.ViewModel viewModel);

    /**
     * _localFieldCount sizes the base class's table of observed fields; ActivityPlayerBindingImpl
     * passes 6, one per StateFlow it watches. The view arguments arrive already found in the
     * layout; none is created here.
     */
    protected ActivityPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount, ComposeView composeBingeContainer, ComposeView composeNetworkDialog, ComposeView composeRecommendationPlayer, ComposeView composeStreamSelection, ComposeView composeTrackSelection, ImageButton exoFullscreen, ImageButton playerBackButton, ConstraintLayout playerScreen, FrameLayout playerView, View recommendationsLayerPlaceholder, Button skipButton, TextView videoStreamId, TextView videoSubTitle, TextView videoTitle, PlayerView videoView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.composeBingeContainer = composeBingeContainer;
        this.composeNetworkDialog = composeNetworkDialog;
        this.composeRecommendationPlayer = composeRecommendationPlayer;
        this.composeStreamSelection = composeStreamSelection;
        this.composeTrackSelection = composeTrackSelection;
        this.exoFullscreen = exoFullscreen;
        this.playerBackButton = playerBackButton;
        this.playerScreen = playerScreen;
        this.playerView = playerView;
        this.recommendationsLayerPlaceholder = recommendationsLayerPlaceholder;
        this.skipButton = skipButton;
        this.videoStreamId = videoStreamId;
        this.videoSubTitle = videoSubTitle;
        this.videoTitle = videoTitle;
        this.videoView = videoView;
    }

    public PlayerContract.ViewModel getViewModel() {
        return this.mViewModel;
    }

    /**
     * The overloads without a component pass DataBindingUtil.getDefaultComponent(), so callers
     * need not use the deprecated versions that take one.
     */
    public static ActivityPlayerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityPlayerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (ActivityPlayerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_player, root, attachToRoot, component);
    }

    public static ActivityPlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityPlayerBinding inflate(LayoutInflater inflater, Object component) {
        // With a null parent and attachToRoot false the layout is inflated detached; the caller
        // adds getRoot() to a view tree itself.
        return (ActivityPlayerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_player, null, false, component);
    }

    public static ActivityPlayerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityPlayerBinding bind(View view, Object component) {
        // For a view not inflated from activity_player, the mapper's root tag check throws
        // IllegalArgumentException instead of returning a wrong binding; an untagged root throws
        // RuntimeException.
        return (ActivityPlayerBinding) bind(component, view, R.layout.activity_player);
    }
}
