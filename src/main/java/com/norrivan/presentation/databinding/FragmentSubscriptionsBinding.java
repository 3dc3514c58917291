/*
 * Base binding for the fragment_subscriptions layout, exposing its single ComposeView to the code
 * that uses this binding. The static inflate overloads that take no component delegate to the ones
 * that do, passing the default component from DataBindingUtil; those then call inflateInternal
 * with this layout id. The bind overloads attach the binding to an already inflated view.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class FragmentSubscriptionsBinding extends ViewDataBinding {

    @NonNull
    public final androidx.compose.ui.platform.ComposeView subscriptionsCompose;

    protected FragmentSubscriptionsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.compose.ui.platform.ComposeView subscriptionsCompose
    ) {
        // _localFieldCount tells the base binding how many observed fields a subclass uses.
        super(_bindingComponent, _root, _localFieldCount);
        this.subscriptionsCompose = subscriptionsCompose;
    }

    @NonNull
    public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component set in DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentSubscriptionsBinding>inflateInternal(inflater, R.layout.fragment_subscriptions, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given and attachToRoot is false, so the returned root is left unattached.
        return ViewDataBinding.<FragmentSubscriptionsBinding>inflateInternal(inflater, R.layout.fragment_subscriptions, null, false, component);
    }

    @NonNull
    public static FragmentSubscriptionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSubscriptionsBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from fragment_subscriptions.
        return (FragmentSubscriptionsBinding)bind(component, view, R.layout.fragment_subscriptions);
    }
}
