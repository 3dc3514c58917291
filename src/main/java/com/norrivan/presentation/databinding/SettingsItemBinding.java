/*
 * Declares the binding type for the settings_item layout. It holds the layout's button and the
 * item view model it shows, and leaves setViewModel to an implementation. Its static inflate and
 * bind methods all end in inflateInternal or the base bind with R.layout.settings_item. The
 * overloads without a component argument fill in DataBindingUtil's default component.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import com.norrivan.presentation.R;

/**
 * Generated class which binds the view in the view model.
 */
public abstract class SettingsItemBinding extends androidx.databinding.ViewDataBinding {
    /**
     * Each binding instance has a variable to view model.
     * Consult with this variable when updating values to match the view model.
     */
    @androidx.databinding.Bindable
    protected com.norrivan.presentation.settings.ItemViewModel mViewModel;
    // The view for which this base class has been created.
    @androidx.annotation.NonNull
    public final android.widget.Button itemTitle;

    /**
     * _localFieldCount tells the base class how many observable slots the implementation will
     * register.
     */
    protected SettingsItemBinding(@androidx.annotation.Nullable java.lang.Object _bindingComponent, @androidx.annotation.NonNull View _root, int _localFieldCount
        , android.widget.Button itemTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemTitle = itemTitle;
    }

    /**
     * Use to update view model attributes.
     *
     * @return view model bound.
     */
    @androidx.annotation.Nullable
    public com.norrivan.presentation.settings.ItemViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Implementations store the model, mark it dirty and request a rebind.
     */
    public abstract void setViewModel(@androidx.annotation.Nullable com.norrivan.presentation.settings.ItemViewModel ViewModel);
    // Inflating

    @androidx.annotation.NonNull
    public static SettingsItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters, and the caller must add
        // the returned root view itself.
        return inflate(
            inflater,
            root,
            attachToRoot,
            androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static SettingsItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, java.lang.Object bindingComponent) {
        // inflateInternal inflates R.layout.settings_item and returns the binding matched to that
        // layout.
        return androidx.databinding.ViewDataBinding.<SettingsItemBinding>inflateInternal(
            inflater,
            R.layout.settings_item,
            root,
            attachToRoot,
            bindingComponent);
    }
    @androidx.annotation.NonNull
    public static SettingsItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root view comes back detached.
        return inflate(
            inflater,
            androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static SettingsItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, java.lang.Object bindingComponent) {
        return androidx.databinding.ViewDataBinding.<SettingsItemBinding>inflateInternal(
            inflater,
            R.layout.settings_item,
            null,
            false,
            bindingComponent);
    }
    @androidx.annotation.NonNull
    public static SettingsItemBinding bind(@androidx.annotation.NonNull android.view.View view) {
        // Wraps a view already inflated from settings_item instead of inflating a new one.
        return bind(
            view,
            androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static SettingsItemBinding bind(@androidx.annotation.NonNull android.view.View view, java.lang.Object bindingComponent) {
        // The base bind returns a generic binding for this view and layout id; the cast relies on
        // that layout mapping to this type.
        return (SettingsItemBinding)bind(
            bindingComponent,
            view,
            R.layout.settings_item);
    }

}
