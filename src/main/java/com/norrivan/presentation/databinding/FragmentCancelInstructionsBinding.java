/*
 * Declares the binding type for the fragment_cancel_instructions layout, holding its cancel
 * button, instruction list, progress circle and bindable view model. Static inflate and bind
 * methods create instances for that layout, and subclasses supply setViewModel.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.subscriptions.cancelInstructions.CancelInstructionsContract;

public abstract class FragmentCancelInstructionsBinding extends ViewDataBinding {
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ListView instructions;

  @NonNull
  public final ProgressBar progressCircle;

  /**
   * Marked bindable so changes can be announced by property id; subclasses write it in
   * setViewModel and getViewModel returns it.
   */
  @Bindable
  protected CancelInstructionsContract.ViewModel mViewModel;

  /**
   * The views arrive already resolved from the subclass; _localFieldCount sets how many
   * observables the base class can track.
   */
  protected FragmentCancelInstructionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button cancelButton, ListView instructions, ProgressBar progressCircle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.instructions = instructions;
    this.progressCircle = progressCircle;
  }

  public abstract void setViewModel(@Nullable CancelInstructionsContract.ViewModel viewModel);

  @Nullable
  public CancelInstructionsContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentCancelInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default component from DataBindingUtil and delegates to the four-argument
    // form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCancelInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout into root, attaching only when attachToRoot is true, and returns the
    // binding built for it.
    return (FragmentCancelInstructionsBinding)ViewDataBinding.<FragmentCancelInstructionsBinding>inflateInternal(inflater, R.layout.fragment_cancel_instructions, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCancelInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and the no-parent form below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCancelInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root is not added to any view group.
    return (FragmentCancelInstructionsBinding)ViewDataBinding.<FragmentCancelInstructionsBinding>inflateInternal(inflater, R.layout.fragment_cancel_instructions, null, false, component);
  }

  @NonNull
  public static FragmentCancelInstructionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCancelInstructionsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view that already contains this layout, looking the binding up by the layout id.
    return (FragmentCancelInstructionsBinding)bind(component, view, R.layout.fragment_cancel_instructions);
  }
}
