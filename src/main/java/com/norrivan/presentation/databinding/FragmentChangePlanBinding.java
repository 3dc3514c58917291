/*
 * Exposes the Compose host of the change-plan layout and static helpers to inflate or bind it. The
 * short inflate and bind overloads forward the default component from DataBindingUtil to the
 * longer ones. Those call the library with R.layout.fragment_change_plan and cast the result to
 * this type, and a concrete subclass fills the final view field.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

/**
 * A ViewDataBinding for fragment_change_plan.xml.
 */
public abstract class FragmentChangePlanBinding extends ViewDataBinding {
  /**
   * Only a subclass can build this; it hands in the view found in the layout, and the field is
   * then fixed.
   */
  protected FragmentChangePlanBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount,
      @NonNull final ComposeView changePlanCompose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.changePlanCompose = changePlanCompose;
  }

  @NonNull
  public final ComposeView changePlanCompose;

  @NonNull
  public static FragmentChangePlanBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // The caller picks the parent and whether to attach; the default component fills the last
    // argument.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChangePlanBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    return (FragmentChangePlanBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_change_plan, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChangePlanBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChangePlanBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // A null parent with attach false returns an unattached root for the caller to place.
    return (FragmentChangePlanBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_change_plan, null, false, component);
  }

  @NonNull
  public static FragmentChangePlanBinding bind(@NonNull final View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChangePlanBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    // Wraps an existing view rather than inflating; the cast presumes the view belongs to
    // fragment_change_plan.
    return (FragmentChangePlanBinding)bind(component, view, R.layout.fragment_change_plan);
  }
}
