/*
 * Declares the binding type for the startup_background layout, exposing its image and video views
 * and holding the startup view model; setViewModel is left to the implementations. The inflate and
 * bind helpers all resolve to R.layout.startup_background, and those without a component argument
 * use DataBindingUtil's default component. Each implementation passes its own views to the
 * constructor; StartupBackgroundBindingLandImpl passes null for the video view.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import com.norrivan.presentation.R;

/**
 * Generated class which binds the view in the view model.
 */
public abstract class StartupBackgroundBinding extends androidx.databinding.ViewDataBinding {
    /**
     * Each binding instance has a variable to view model.
     * Consult with this variable when updating values to match the view model.
     */
    @androidx.databinding.Bindable
    protected com.norrivan.presentation.startup.StartupContract.ViewModel mViewModel;
    // The view for which this base class has been created.
    @androidx.annotation.NonNull
    public final android.widget.ImageView startupImage;
    @androidx.annotation.NonNull
    public final android.widget.VideoView startupVideoView;

    /**
     * The view arguments arrive already cast from the array filled by the implementation's
     * mapBindings call, and _localFieldCount sets how many observable slots it uses.
     */
    protected StartupBackgroundBinding(@androidx.annotation.Nullable java.lang.Object _bindingComponent, @androidx.annotation.NonNull View _root, int _localFieldCount
        , android.widget.ImageView startupImage, android.widget.VideoView startupVideoView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.startupImage = startupImage;
        this.startupVideoView = startupVideoView;
    }

    /**
     * Use to update view model attributes.
     *
     * @return view model bound.
     */
    @androidx.annotation.Nullable
    public com.norrivan.presentation.startup.StartupContract.ViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Implementations store the model, set its dirty bit and request a rebind.
     */
    public abstract void setViewModel(@androidx.annotation.Nullable com.norrivan.presentation.startup.StartupContract.ViewModel ViewModel);
    // Inflating

    @androidx.annotation.NonNull
    public static StartupBackgroundBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the inflated view is
        // left unattached.
        return inflate(
            inflater,
            root,
            attachToRoot,
            androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static StartupBackgroundBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, java.lang.Object bindingComponent) {
        // inflateInternal inflates R.layout.startup_background and returns the binding matched to
        // that layout.
        return androidx.databinding.ViewDataBinding.<StartupBackgroundBinding>inflateInternal(
            inflater,
            R.layout.startup_background,
            root,
            attachToRoot,
            bindingComponent);
    }
    @androidx.annotation.NonNull
    public static StartupBackgroundBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Inflates with no parent and without attaching, using the default component.
        return inflate(
            inflater,
            androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static StartupBackgroundBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, java.lang.Object bindingComponent) {
        return androidx.databinding.ViewDataBinding.<StartupBackgroundBinding>inflateInternal(
            inflater,
            R.layout.startup_background,
            null,
            false,
            bindingComponent);
    }
    @androidx.annotation.NonNull
    public static StartupBackgroundBinding bind(@androidx.annotation.NonNull android.view.View view) {
        // Wraps a view already inflated from startup_background instead of inflating a new one.
        return bind(
            view,
            androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static StartupBackgroundBinding bind(@androidx.annotation.NonNull android.view.View view, java.lang.Object bindingComponent) {
        // The base bind returns a generic binding for this view and layout id; the cast relies on
        // that layout mapping to a StartupBackgroundBinding.
        return (StartupBackgroundBinding)bind(
            bindingComponent,
            view,
            R.layout.startup_background);
    }

}
