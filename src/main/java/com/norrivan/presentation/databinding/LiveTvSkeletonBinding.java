/*
 * Declares the live_tv_skeleton layout binding: a ShimmerFrameLayout plus four
 * LiveTvSkeletonItemBinding rows, with no bindable variables. The constructor stores the views
 * passed in by the subclass. The inflate and bind overloads without a component use
 * DataBindingUtil.getDefaultComponent and delegate to inflateInternal or the inherited bind with
 * R.layout.live_tv_skeleton.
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
import com.facebook.shimmer.ShimmerFrameLayout;

public abstract class LiveTvSkeletonBinding extends ViewDataBinding {
  @NonNull
  public final ShimmerFrameLayout shimmerFrameLayout;

  /**
   * Each skeleton row is held as its own ViewBinding, which the subclass builds from the row's
   * view. The subclass passes null here when that view's slot in its binding array is empty.
   */
  @NonNull
  public final LiveTvSkeletonItemBinding skeletonItem1;

  @NonNull
  public final LiveTvSkeletonItemBinding skeletonItem2;

  @NonNull
  public final LiveTvSkeletonItemBinding skeletonItem3;

  @NonNull
  public final LiveTvSkeletonItemBinding skeletonItem4;

  /**
   * The fields are final and set once here; the subclass supplies them in parameter order.
   */
  protected LiveTvSkeletonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShimmerFrameLayout shimmerFrameLayout, LiveTvSkeletonItemBinding skeletonItem1,
      LiveTvSkeletonItemBinding skeletonItem2, LiveTvSkeletonItemBinding skeletonItem3,
      LiveTvSkeletonItemBinding skeletonItem4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.shimmerFrameLayout = shimmerFrameLayout;
    this.skeletonItem1 = skeletonItem1;
    this.skeletonItem2 = skeletonItem2;
    this.skeletonItem3 = skeletonItem3;
    this.skeletonItem4 = skeletonItem4;
  }

  @NonNull
  public static LiveTvSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LiveTvSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated skeleton is added to root; with false, root only
    // supplies layout parameters.
    return ViewDataBinding.<LiveTvSkeletonBinding>inflateInternal(inflater, R.layout.live_tv_skeleton, root, attachToRoot, component);
  }

  @NonNull
  public static LiveTvSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LiveTvSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the skeleton is returned detached and the caller must add it to a
    // container.
    return ViewDataBinding.<LiveTvSkeletonBinding>inflateInternal(inflater, R.layout.live_tv_skeleton, null, false, component);
  }

  @NonNull
  public static LiveTvSkeletonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LiveTvSkeletonBinding bind(@NonNull View view, @Nullable Object component) {
    return (LiveTvSkeletonBinding)bind(component, view, R.layout.live_tv_skeleton);
  }
}
