/*
 * Declares the views of the environment_item layout, a check-mark image and a title button. It
 * also declares two bindable slots, one for an EnvironmentItemViewModel and one for an
 * EnvironmentContract.ViewModel. Subclasses implement both setters, and each getter returns what
 * was last stored in its slot. Static factories inflate the layout or bind an existing view. The
 * overloads without a component pass the library default component to those that name the layout
 * id.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.settings.environment.EnvironmentContract;
import com.norrivan.presentation.settings.environment.EnvironmentItemViewModel;

public abstract class EnvironmentItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView checkMark;

  @NonNull
  public final Button itemTitle;

  /**
   * Returned unchanged by getItemViewModel; it may be null, as the setter's annotation allows.
   */
  @Bindable
  protected EnvironmentItemViewModel mItemViewModel;

  /**
   * A separate slot from mItemViewModel, read back unchanged by getViewModel and possibly null.
   */
  @Bindable
  protected EnvironmentContract.ViewModel mViewModel;

  protected EnvironmentItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView checkMark, Button itemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkMark = checkMark;
    this.itemTitle = itemTitle;
  }

  public abstract void setItemViewModel(@Nullable EnvironmentItemViewModel itemViewModel);

  @Nullable
  public EnvironmentItemViewModel getItemViewModel() {
    return mItemViewModel;
  }

  public abstract void setViewModel(@Nullable EnvironmentContract.ViewModel viewModel);

  @Nullable
  public EnvironmentContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static EnvironmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EnvironmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root lends only layout parameters; with true, the view is also
    // added to root.
    return ViewDataBinding.<EnvironmentItemBinding>inflateInternal(inflater, R.layout.environment_item, root, attachToRoot, component);
  }

  @NonNull
  public static EnvironmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EnvironmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the caller places the returned root view.
    return ViewDataBinding.<EnvironmentItemBinding>inflateInternal(inflater, R.layout.environment_item, null, false, component);
  }

  public static EnvironmentItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EnvironmentItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from environment_item.
    return (EnvironmentItemBinding)bind(component, view, R.layout.environment_item);
  }
}
