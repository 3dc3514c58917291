/*
 * Abstract binding for the settings_header layout, holding its email, title and subtitle text
 * views and a bindable SettingsContract.ViewModel. getViewModel returns the stored model, while
 * setViewModel is left abstract for the concrete binding to apply. The static inflate overloads
 * create the views from R.layout.settings_header, and bind wraps a view that already exists. The
 * overloads without a component argument use DataBindingUtil's default one.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.settings.SettingsContract;

public abstract class SettingsHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView email;

  @NonNull
  public final TextView settingsTitleTextView;

  @NonNull
  public final TextView subtitle;

  /**
   * Null until a model is set; it is held here so the getter and the concrete binding's
   * expressions read the same reference.
   */
  @Bindable
  protected SettingsContract.ViewModel mViewModel;

  /**
   * The three text views are the concrete binding's mapped views, kept in public final fields for
   * direct access.
   */
  protected SettingsHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView email, TextView settingsTitleTextView, TextView subtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.email = email;
    this.settingsTitleTextView = settingsTitleTextView;
    this.subtitle = subtitle;
  }

  public abstract void setViewModel(@Nullable SettingsContract.ViewModel viewModel);

  @Nullable
  public SettingsContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static SettingsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, then calls the four-argument inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true, the header is added to root as it is inflated.
    return ViewDataBinding.<SettingsHeaderBinding>inflateInternal(inflater, R.layout.settings_header, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static SettingsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and leaves the header unattached.
    return ViewDataBinding.<SettingsHeaderBinding>inflateInternal(inflater, R.layout.settings_header, null, false, bindingComponent);
  }

  @NonNull
  public static SettingsHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsHeaderBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Binds a header view that was already inflated, looked up by layout id.
    return (SettingsHeaderBinding)bind(bindingComponent, view, R.layout.settings_header);
  }
}
