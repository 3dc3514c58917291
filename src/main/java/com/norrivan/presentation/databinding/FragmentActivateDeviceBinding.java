/*
 * Gives typed access to the one Compose host view of the activate-device layout, and static ways
 * to inflate or bind that layout. Each short overload passes the default binding component to its
 * longer counterpart. That counterpart calls the library inflate or bind and casts the result to
 * this type. The concrete subclass supplies the view through the protected constructor.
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
 * A ViewDataBinding for fragment_activate_device.xml.
 */
public abstract class FragmentActivateDeviceBinding extends ViewDataBinding {
  /**
   * The subclass calls this with the view already found in the layout, so the field is set once
   * and never reassigned.
   */
  protected FragmentActivateDeviceBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount,
      @NonNull final ComposeView activateDeviceCompose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activateDeviceCompose = activateDeviceCompose;
  }

  @NonNull
  public final ComposeView activateDeviceCompose;

  @NonNull
  public static FragmentActivateDeviceBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; the caller decides whether the new view is
    // attached to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentActivateDeviceBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    return (FragmentActivateDeviceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_activate_device, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentActivateDeviceBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentActivateDeviceBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // container itself.
    return (FragmentActivateDeviceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_activate_device, null, false, component);
  }

  @NonNull
  public static FragmentActivateDeviceBinding bind(@NonNull final View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentActivateDeviceBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    // Binds to an already inflated view of this layout instead of inflating a new one; the cast
    // assumes the view came from fragment_activate_device.
    return (FragmentActivateDeviceBinding)bind(component, view, R.layout.fragment_activate_device);
  }
}
