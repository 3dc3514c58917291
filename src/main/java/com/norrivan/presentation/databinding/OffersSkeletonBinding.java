/*
 * Base type for the offers loading placeholder. It holds no variables and no named views, so it
 * consists only of inflate and bind entry points. Each of them reaches ViewDataBinding with
 * R.layout.offers_skeleton, and the short forms fill in DataBindingUtil.getDefaultComponent().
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

/**
 * Placeholder shown while the offers list loads; no bindable variables and no views by name, only the root.
 */
public abstract class OffersSkeletonBinding extends ViewDataBinding {

  /**
   * The implementation passes 0 for _localFieldCount, because nothing is observed.
   */
  protected OffersSkeletonBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static OffersSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OffersSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and it becomes the parent the view is added to only when
    // attachToRoot is true.
    return ViewDataBinding.<OffersSkeletonBinding>inflateInternal(inflater, R.layout.offers_skeleton, root, attachToRoot, component);
  }

  @NonNull
  public static OffersSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OffersSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<OffersSkeletonBinding>inflateInternal(inflater, R.layout.offers_skeleton, null, false, component);
  }

  @NonNull
  public static OffersSkeletonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OffersSkeletonBinding bind(@NonNull View view, @Nullable Object component) {
    // The library rejects the call if view was not inflated from offers_skeleton.
    return (OffersSkeletonBinding)bind(component, view, R.layout.offers_skeleton);
  }
}
