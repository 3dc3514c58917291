/*
 * Wraps the collection_skeleton layout and exposes its LinearLayout as layout_2. Static factories
 * inflate the layout or bind a view already inflated from it. No bindable variables are declared,
 * so nothing is rebound from data. The overloads without a component pass the library default
 * component to the overloads that name the layout id.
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

public abstract class CollectionSkeletonBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout layout_2;

  protected CollectionSkeletonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout_2 = layout;
  }

  @NonNull
  public static CollectionSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CollectionSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only lends layout parameters; with true, the inflated view is
    // also added to root.
    return ViewDataBinding.<CollectionSkeletonBinding>inflateInternal(inflater, R.layout.collection_skeleton, root, attachToRoot, component);
  }

  @NonNull
  public static CollectionSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CollectionSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the caller adds the returned root to a hierarchy.
    return ViewDataBinding.<CollectionSkeletonBinding>inflateInternal(inflater, R.layout.collection_skeleton, null, false, component);
  }

  public static CollectionSkeletonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CollectionSkeletonBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from collection_skeleton.
    return (CollectionSkeletonBinding)bind(component, view, R.layout.collection_skeleton);
  }
}
