/*
 * Holds typed handles to the personal info layout's views and a PersonalInfoContract.ViewModel
 * slot, plus static inflate and bind factories. Every factory ends in inflateInternal or bind with
 * R.layout.fragment_personal_info, and the overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). setViewModel is left abstract; the Impl class in this
 * package stores into mViewModel and schedules a rebind.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.settings.profile.PersonalInfoContract;

public abstract class FragmentPersonalInfoBinding extends ViewDataBinding {
  @NonNull
  public final EditText firstNameInput;

  @NonNull
  public final TextView firstNameLabel;

  @NonNull
  public final EditText lastNameInput;

  @NonNull
  public final TextView lastNameLabel;

  @NonNull
  public final TextView profileTitle;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final EditText zipCodeInput;

  @NonNull
  public final TextView zipCodeLabel;

  /**
   * Announced through notifyPropertyChanged when set; it stays null until setViewModel runs, so
   * getViewModel may return null.
   */
  @Bindable
  protected PersonalInfoContract.ViewModel mViewModel;

  /**
   * _localFieldCount is the number of observables the subclass registers (3 in the Impl here); the
   * views are assigned once and never change.
   */
  protected FragmentPersonalInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText firstNameInput, TextView firstNameLabel, EditText lastNameInput,
      TextView lastNameLabel, TextView profileTitle, Button saveButton, EditText zipCodeInput,
      TextView zipCodeLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstNameInput = firstNameInput;
    this.firstNameLabel = firstNameLabel;
    this.lastNameInput = lastNameInput;
    this.lastNameLabel = lastNameLabel;
    this.profileTitle = profileTitle;
    this.saveButton = saveButton;
    this.zipCodeInput = zipCodeInput;
    this.zipCodeLabel = zipCodeLabel;
  }

  public abstract void setViewModel(@Nullable PersonalInfoContract.ViewModel viewModel);

  @Nullable
  public PersonalInfoContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default binding component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true and root is non-null, the inflated view is added to root,
    // following the LayoutInflater rule.
    return ViewDataBinding.<FragmentPersonalInfoBinding>inflateInternal(inflater, R.layout.fragment_personal_info, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and never attaches the result.
    return ViewDataBinding.<FragmentPersonalInfoBinding>inflateInternal(inflater, R.layout.fragment_personal_info, null, false, component);
  }

  @NonNull
  public static FragmentPersonalInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPersonalInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view; the cast assumes that view came from fragment_personal_info.
    return (FragmentPersonalInfoBinding)bind(component, view, R.layout.fragment_personal_info);
  }
}
