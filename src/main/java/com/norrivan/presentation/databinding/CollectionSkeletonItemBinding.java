/*
 * Wraps the collection_skeleton_item layout, exposing a plain View named image and a
 * ShimmerFrameLayout from the Shimmer library. Static factories inflate the layout or bind an
 * existing view. No variables are bound, so callers drive the shimmer view directly. Overloads
 * without a component pass the library default component to those that name the layout id.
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

public abstract class CollectionSkeletonItemBinding extends ViewDataBinding {
  @NonNull
  public final View image;

  @NonNull
  public final ShimmerFrameLayout shimmerFrameLayout;

  protected CollectionSkeletonItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View image, ShimmerFrameLayout shimmerFrameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.shimmerFrameLayout = shimmerFrameLayout;
  }

  @NonNull
  public static CollectionSkeletonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CollectionSkeletonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root lends only layout parameters; with true, the view is also
    // added to root.
    return ViewDataBinding.<CollectionSkeletonItemBinding>inflateInternal(inflater, R.layout.collection_skeleton_item, root, attachToRoot, component);
  }

  @NonNull
  public static CollectionSkeletonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CollectionSkeletonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root has no container layout parameters until it is added.
    return ViewDataBinding.<CollectionSkeletonItemBinding>inflateInternal(inflater, R.layout.collection_skeleton_item, null, false, component);
  }

  public static CollectionSkeletonItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CollectionSkeletonItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from collection_skeleton_item.
    return (CollectionSkeletonItemBinding)bind(component, view, R.layout.collection_skeleton_item);
  }
}
