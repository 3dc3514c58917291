/*
 * Base binding for the fragment_toolbar_logo layout. It exposes a divider view and two logo
 * images, and holds a bindable ToolbarLogoContract view model whose setter each subclass must
 * supply. The static inflate and bind overloads that take no component pass on the default
 * component from DataBindingUtil; the ones that take a component inflate or bind against this
 * layout id. getViewModel returns whatever the subclass's setter last stored, or null before the
 * first call.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class FragmentToolbarLogoBinding extends ViewDataBinding {

    @Bindable
    protected com.norrivan.presentation.toolbarLogo.ToolbarLogoContract.ViewModel mViewModel;
    @NonNull
    public final android.view.View actionBarLogoVrule;
    @NonNull
    public final android.widget.ImageView actionBarMgmPlusLogo;
    @NonNull
    public final android.widget.ImageView providerLogo;

    protected FragmentToolbarLogoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View actionBarLogoVrule
        , android.widget.ImageView actionBarMgmPlusLogo
        , android.widget.ImageView providerLogo
    ) {
        // _localFieldCount is the number of observed fields the concrete subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionBarLogoVrule = actionBarLogoVrule;
        this.actionBarMgmPlusLogo = actionBarMgmPlusLogo;
        this.providerLogo = providerLogo;
    }
    /**
     * Subclasses store the model in mViewModel and schedule a rebind of the views.
     */
    public abstract void setViewModel(@Nullable com.norrivan.presentation.toolbarLogo.ToolbarLogoContract.ViewModel ViewModel);

    @Nullable
    public com.norrivan.presentation.toolbarLogo.ToolbarLogoContract.ViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentToolbarLogoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentToolbarLogoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates fragment_toolbar_logo into root when attachToRoot is true; otherwise root only
        // supplies layout parameters.
        return ViewDataBinding.<FragmentToolbarLogoBinding>inflateInternal(inflater, R.layout.fragment_toolbar_logo, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentToolbarLogoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentToolbarLogoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is passed, so the inflated root view is left unattached.
        return ViewDataBinding.<FragmentToolbarLogoBinding>inflateInternal(inflater, R.layout.fragment_toolbar_logo, null, false, component);
    }

    @NonNull
    public static FragmentToolbarLogoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentToolbarLogoBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes that view was inflated from fragment_toolbar_logo.
        return (FragmentToolbarLogoBinding)bind(component, view, R.layout.fragment_toolbar_logo);
    }
}
