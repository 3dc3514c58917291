/*
 * Abstract binding for the home_skeleton layout that exposes its LinearLayout as layout. The
 * overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads. Those inflate R.layout.home_skeleton through inflateInternal, or wrap an already
 * inflated view through bind.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class HomeSkeletonBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout layout;

    /**
     * _localFieldCount is the number of observed fields the concrete subclass tracks. Subclasses
     * pass it straight to ViewDataBinding.
     */
    protected HomeSkeletonBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout layout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout = layout;
    }

    @NonNull
    public static HomeSkeletonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static HomeSkeletonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true, the inflated view is added to root. root may also be null.
        return ViewDataBinding.<HomeSkeletonBinding>inflateInternal(inflater, R.layout.home_skeleton, root, attachToRoot, component);
    }
    @NonNull
    public static HomeSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static HomeSkeletonBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and does not attach, so the caller must add the returned root
        // view to a hierarchy.
        return ViewDataBinding.<HomeSkeletonBinding>inflateInternal(inflater, R.layout.home_skeleton, null, false, component);
    }
    public static HomeSkeletonBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static HomeSkeletonBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on view having been inflated from home_skeleton, since bind looks up the
        // binding for that layout id.
        return (HomeSkeletonBinding)bind(component, view, R.layout.home_skeleton);
    }
}
