/*
 * Abstract binding for the settings_footer layout, exposing its login and logout buttons and a
 * bindable SettingsContract.ViewModel. The model is kept in mViewModel and read back through
 * getViewModel, while setViewModel is left to the concrete binding. Every inflate and bind
 * overload resolves to R.layout.settings_footer, and the overloads without a component argument
 * pass DataBindingUtil's default component.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.settings.SettingsContract;

public abstract class SettingsFooterBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnLogout;

  /**
   * Protected so the concrete binding can read it when it evaluates expressions and handles
   * clicks; it is null until a model is set.
   */
  @Bindable
  protected SettingsContract.ViewModel mViewModel;

  /**
   * The two buttons are the concrete binding's mapped views, stored here so callers can reach them
   * directly.
   */
  protected SettingsFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnLogin, Button btnLogout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.btnLogout = btnLogout;
  }

  public abstract void setViewModel(@Nullable SettingsContract.ViewModel viewModel);

  @Nullable
  public SettingsContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static SettingsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, then calls the four-argument inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true, the inflated footer is added to root.
    return ViewDataBinding.<SettingsFooterBinding>inflateInternal(inflater, R.layout.settings_footer, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static SettingsFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent view and leaves the footer unattached.
    return ViewDataBinding.<SettingsFooterBinding>inflateInternal(inflater, R.layout.settings_footer, null, false, bindingComponent);
  }

  @NonNull
  public static SettingsFooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsFooterBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Binds an existing settings_footer view by layout id.
    return (SettingsFooterBinding)bind(bindingComponent, view, R.layout.settings_footer);
  }
}
