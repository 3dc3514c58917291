/*
 * Base type for one originals list item. It exposes the ConstraintLayout root as layout and holds
 * the OriginalsItem shown in it. All inflate and bind overloads go through ViewDataBinding with
 * R.layout.originals_item. Those without a component argument use
 * DataBindingUtil.getDefaultComponent().
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.norrivan.presentation.R;
import com.norrivan.presentation.originals.OriginalsItem;

/**
 * originals_item: one original, whose root (layout) takes the click.
 */
public abstract class OriginalsItemBinding extends ViewDataBinding {
  /**
   * This is the same view as the binding's root; the implementation fills it from slot 0.
   */
  @NonNull
  public final ConstraintLayout layout;

  /**
   * Written only by the subclass's setItem, and null until an item is set.
   */
  @Bindable
  protected OriginalsItem mItem;

  protected OriginalsItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout = layout;
  }

  public abstract void setItem(@Nullable OriginalsItem item);

  @Nullable
  public OriginalsItem getItem() {
    return mItem;
  }

  @NonNull
  public static OriginalsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OriginalsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters and becomes the parent only when attachToRoot is true; with
    // false, the caller must add the view itself.
    return ViewDataBinding.<OriginalsItemBinding>inflateInternal(inflater, R.layout.originals_item, root, attachToRoot, component);
  }

  @NonNull
  public static OriginalsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OriginalsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<OriginalsItemBinding>inflateInternal(inflater, R.layout.originals_item, null, false, component);
  }

  public static OriginalsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OriginalsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The library rejects the call unless view was inflated from originals_item.
    return (OriginalsItemBinding)bind(component, view, R.layout.originals_item);
  }
}
