/*
 * Abstract binding for the home_skeleton_item layout. It exposes a shimmer container, a constraint
 * layout, a title placeholder, an items row, six item placeholders and six item-title
 * placeholders. Each layout variant has a concrete subclass that passes in only the views it has;
 * the other fields are set to null. HomeSkeletonItemBindingImpl leaves the twelve numbered
 * placeholders null, and HomeSkeletonItemBindingSw600dpImpl leaves items null. The static inflate
 * and bind overloads without a component pass DataBindingUtil's default component to the
 * deprecated overloads, which go through R.layout.home_skeleton_item.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public abstract class HomeSkeletonItemBinding extends ViewDataBinding {
    @NonNull
    public final View homeSkeletonItem1;
    @NonNull
    public final View homeSkeletonItem2;
    @NonNull
    public final View homeSkeletonItem3;
    @NonNull
    public final View homeSkeletonItem4;
    @NonNull
    public final View homeSkeletonItem5;
    @NonNull
    public final View homeSkeletonItem6;
    @NonNull
    public final View homeSkeletonItemTitle1;
    @NonNull
    public final View homeSkeletonItemTitle2;
    @NonNull
    public final View homeSkeletonItemTitle3;
    @NonNull
    public final View homeSkeletonItemTitle4;
    @NonNull
    public final View homeSkeletonItemTitle5;
    @NonNull
    public final View homeSkeletonItemTitle6;
    @NonNull
    public final LinearLayout items;
    @NonNull
    public final ConstraintLayout layout;
    @NonNull
    public final ShimmerFrameLayout shimmerFrameLayout;
    @NonNull
    public final View title;

    /**
     * Subclasses pass views by position: six items, then six titles, then items, layout,
     * shimmerFrameLayout and title. Reordering these parameters would silently swap fields in both
     * subclasses.
     */
    protected HomeSkeletonItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View homeSkeletonItem1, View homeSkeletonItem2, View homeSkeletonItem3,
        View homeSkeletonItem4, View homeSkeletonItem5, View homeSkeletonItem6,
        View homeSkeletonItemTitle1, View homeSkeletonItemTitle2, View homeSkeletonItemTitle3,
        View homeSkeletonItemTitle4, View homeSkeletonItemTitle5, View homeSkeletonItemTitle6,
        LinearLayout items, ConstraintLayout layout, ShimmerFrameLayout shimmerFrameLayout,
        View title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.homeSkeletonItem1 = homeSkeletonItem1;
        this.homeSkeletonItem2 = homeSkeletonItem2;
        this.homeSkeletonItem3 = homeSkeletonItem3;
        this.homeSkeletonItem4 = homeSkeletonItem4;
        this.homeSkeletonItem5 = homeSkeletonItem5;
        this.homeSkeletonItem6 = homeSkeletonItem6;
        this.homeSkeletonItemTitle1 = homeSkeletonItemTitle1;
        this.homeSkeletonItemTitle2 = homeSkeletonItemTitle2;
        this.homeSkeletonItemTitle3 = homeSkeletonItemTitle3;
        this.homeSkeletonItemTitle4 = homeSkeletonItemTitle4;
        this.homeSkeletonItemTitle5 = homeSkeletonItemTitle5;
        this.homeSkeletonItemTitle6 = homeSkeletonItemTitle6;
        this.items = items;
        this.layout = layout;
        this.shimmerFrameLayout = shimmerFrameLayout;
        this.title = title;
    }

    @NonNull
    public static HomeSkeletonItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static HomeSkeletonItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Which concrete subclass is returned depends on the layout variant that
        // R.layout.home_skeleton_item resolves to for the current configuration.
        return ViewDataBinding.<HomeSkeletonItemBinding>inflateInternal(inflater, R.layout.home_skeleton_item, root, attachToRoot, component);
    }
    @NonNull
    public static HomeSkeletonItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static HomeSkeletonItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The result is not attached to any parent, and no parent layout params are applied.
        return ViewDataBinding.<HomeSkeletonItemBinding>inflateInternal(inflater, R.layout.home_skeleton_item, null, false, component);
    }
    public static HomeSkeletonItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static HomeSkeletonItemBinding bind(@NonNull View view, @Nullable Object component) {
        // view must come from home_skeleton_item; the result is cast to this abstract type.
        return (HomeSkeletonItemBinding)bind(component, view, R.layout.home_skeleton_item);
    }
}
