/*
 * Declares the change-email screen's binding: text views for the title, note, current email and
 * labels, two email inputs, three error text views, a save button and a bindable
 * ChangeEmailContract.ViewModel. Callers reach the views through the public final fields and hand
 * the model to setViewModel, whose storage and rebinding are left to the concrete binding. The
 * overloads without a component argument supply DataBindingUtil's default component. All paths go
 * through the library's inflateInternal or bind with the fragment_change_email layout id.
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
import com.norrivan.presentation.settings.profile.ChangeEmailContract;

public abstract class FragmentChangeEmailBinding extends ViewDataBinding {
  @NonNull
  public final TextView changeEmailNote;

  @NonNull
  public final TextView changeEmailTitle;

  @NonNull
  public final EditText confirmNewEmailInput;

  @NonNull
  public final TextView confirmNewEmailLabel;

  @NonNull
  public final TextView confirmedEmailValidationError;

  @NonNull
  public final TextView currentEmailLabel;

  @NonNull
  public final TextView currentEmailValue;

  @NonNull
  public final TextView errorMissMatchEmail;

  @NonNull
  public final EditText newEmailInput;

  @NonNull
  public final TextView newEmailLabel;

  @NonNull
  public final TextView newEmailValidationError;

  @NonNull
  public final Button saveNewEmailButton;

  /**
   * Typed by the contract's ViewModel interface, so any implementation of it can be bound;
   * getViewModel returns whatever is held here, null before anything is stored.
   */
  @Bindable
  protected ChangeEmailContract.ViewModel mViewModel;

  protected FragmentChangeEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView changeEmailNote, TextView changeEmailTitle, EditText confirmNewEmailInput,
      TextView confirmNewEmailLabel, TextView confirmedEmailValidationError,
      TextView currentEmailLabel, TextView currentEmailValue, TextView errorMissMatchEmail,
      EditText newEmailInput, TextView newEmailLabel, TextView newEmailValidationError,
      Button saveNewEmailButton) {
    // Passes the local observable count on to the library; the view references are assigned once
    // and never change for this instance.
    super(_bindingComponent, _root, _localFieldCount);
    this.changeEmailNote = changeEmailNote;
    this.changeEmailTitle = changeEmailTitle;
    this.confirmNewEmailInput = confirmNewEmailInput;
    this.confirmNewEmailLabel = confirmNewEmailLabel;
    this.confirmedEmailValidationError = confirmedEmailValidationError;
    this.currentEmailLabel = currentEmailLabel;
    this.currentEmailValue = currentEmailValue;
    this.errorMissMatchEmail = errorMissMatchEmail;
    this.newEmailInput = newEmailInput;
    this.newEmailLabel = newEmailLabel;
    this.newEmailValidationError = newEmailValidationError;
    this.saveNewEmailButton = saveNewEmailButton;
  }

  public abstract void setViewModel(@Nullable ChangeEmailContract.ViewModel viewModel);

  @Nullable
  public ChangeEmailContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Delegates both inflation and creation of the concrete binding to the library and returns it
    // as this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_change_email, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root is inflated detached, and the caller must add it to a container.
    return ViewDataBinding.<FragmentChangeEmailBinding>inflateInternal(inflater, R.layout.fragment_change_email, null, false, component);
  }

  public static FragmentChangeEmailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentChangeEmailBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view using the fragment_change_email layout id and casts the
    // library's result to this type.
    return (FragmentChangeEmailBinding)bind(component, view, R.layout.fragment_change_email);
  }
}
