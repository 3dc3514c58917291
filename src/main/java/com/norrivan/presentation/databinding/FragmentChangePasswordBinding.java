/*
 * Declares the typed handle for the fragment_change_password layout: eighteen final view
 * references, set once by the constructor, and a ChangePasswordContract.ViewModel slot. Callers
 * get an instance from the inflate overloads, which create the layout, or from bind, which wraps
 * an existing view. Both routes end in ViewDataBinding with R.layout.fragment_change_password.
 * Because setViewModel is abstract, a subclass provides how the view model is applied.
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
import com.norrivan.presentation.settings.profile.ChangePasswordContract;

public abstract class FragmentChangePasswordBinding extends ViewDataBinding {
  @NonNull
  public final TextView changePasswordTitle;

  @NonNull
  public final EditText confirmCurrentPasswordInput;

  @NonNull
  public final TextView confirmCurrentPasswordLabel;

  @NonNull
  public final TextView confirmNewPasswordErrorMessage;

  @NonNull
  public final EditText confirmNewPasswordInput;

  @NonNull
  public final TextView confirmNewPasswordLabel;

  @NonNull
  public final TextView errorMissMatchPassword;

  @NonNull
  public final TextView globalErrorMessage;

  @NonNull
  public final TextView hideConfirmPassword;

  @NonNull
  public final TextView hideCurrentPassword;

  @NonNull
  public final TextView hideNewPassword;

  @NonNull
  public final TextView newPasswordErrorMessage;

  @NonNull
  public final EditText newPasswordInput;

  @NonNull
  public final TextView newPasswordLabel;

  @NonNull
  public final Button saveNewPasswordButton;

  @NonNull
  public final TextView showConfirmPassword;

  @NonNull
  public final TextView showCurrentPassword;

  @NonNull
  public final TextView showNewPassword;

  @Bindable
  protected ChangePasswordContract.ViewModel mViewModel;

  protected FragmentChangePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView changePasswordTitle, EditText confirmCurrentPasswordInput,
      TextView confirmCurrentPasswordLabel, TextView confirmNewPasswordErrorMessage,
      EditText confirmNewPasswordInput, TextView confirmNewPasswordLabel,
      TextView errorMissMatchPassword, TextView globalErrorMessage, TextView hideConfirmPassword,
      TextView hideCurrentPassword, TextView hideNewPassword, TextView newPasswordErrorMessage,
      EditText newPasswordInput, TextView newPasswordLabel, Button saveNewPasswordButton,
      TextView showConfirmPassword, TextView showCurrentPassword, TextView showNewPassword) {
    // _localFieldCount tells the base how many observable slots will be watched; the views arrive
    // by position, so callers must pass them in the declared order.
    super(_bindingComponent, _root, _localFieldCount);
    this.changePasswordTitle = changePasswordTitle;
    this.confirmCurrentPasswordInput = confirmCurrentPasswordInput;
    this.confirmCurrentPasswordLabel = confirmCurrentPasswordLabel;
    this.confirmNewPasswordErrorMessage = confirmNewPasswordErrorMessage;
    this.confirmNewPasswordInput = confirmNewPasswordInput;
    this.confirmNewPasswordLabel = confirmNewPasswordLabel;
    this.errorMissMatchPassword = errorMissMatchPassword;
    this.globalErrorMessage = globalErrorMessage;
    this.hideConfirmPassword = hideConfirmPassword;
    this.hideCurrentPassword = hideCurrentPassword;
    this.hideNewPassword = hideNewPassword;
    this.newPasswordErrorMessage = newPasswordErrorMessage;
    this.newPasswordInput = newPasswordInput;
    this.newPasswordLabel = newPasswordLabel;
    this.saveNewPasswordButton = saveNewPasswordButton;
    this.showConfirmPassword = showConfirmPassword;
    this.showCurrentPassword = showCurrentPassword;
    this.showNewPassword = showNewPassword;
  }

  public abstract void setViewModel(@Nullable ChangePasswordContract.ViewModel viewModel);

  @Nullable
  public ChangePasswordContract.ViewModel getViewModel() {
    // Returns whatever is stored in mViewModel, which may be null.
    return mViewModel;
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default DataBindingComponent held by DataBindingUtil, which is null if none was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<FragmentChangePasswordBinding>inflateInternal(inflater, R.layout.fragment_change_password, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no layout parameters from a parent are applied.
    return ViewDataBinding.<FragmentChangePasswordBinding>inflateInternal(inflater, R.layout.fragment_change_password, null, false, component);
  }

  @NonNull
  public static FragmentChangePasswordBinding bind(@NonNull View view) {
    // Uses the same default component as the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentChangePasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated view instead of creating one; the layout id tells the binder which
    // layout the view came from.
    return (FragmentChangePasswordBinding)bind(component, view, R.layout.fragment_change_password);
  }
}
