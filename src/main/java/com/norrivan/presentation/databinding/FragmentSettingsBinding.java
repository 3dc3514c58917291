/*
 * Gives the settings screen's binding its ListView and a bindable view-model field, and leaves
 * setViewModel to the concrete subclass. Every inflate overload reaches
 * ViewDataBinding.inflateInternal with R.layout.fragment_settings. Every bind overload reaches
 * ViewDataBinding.bind with the same id. Overloads that omit the component use
 * DataBindingUtil.getDefaultComponent(), so they behave the same as the deprecated ones called
 * with that component.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.norrivan.presentation.R;
import com.norrivan.presentation.settings.SettingsContract;

/**
 * Views of fragment_settings: the settings list, with its header and footer added by the fragment.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {
  @NonNull
  public final ListView settingsItems;

  @Bindable
  protected SettingsContract.ViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the base class will track; the concrete
   * class passes 0.
   */
  protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount, ListView settingsItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsItems = settingsItems;
  }

  public abstract void setViewModel(@Nullable SettingsContract.ViewModel viewModel);

  @Nullable
  public SettingsContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component, giving the same result as the deprecated four-argument
    // form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot false, the root only supplies layout params and the
    // view is not added to it.
    return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component and no parent, so the returned root is left unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the caller has to place the returned root in a container itself.
    return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, null, false, component);
  }

  public static FragmentSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so the view is expected to come from fragment_settings.
    return (FragmentSettingsBinding)bind(component, view, R.layout.fragment_settings);
  }
}
