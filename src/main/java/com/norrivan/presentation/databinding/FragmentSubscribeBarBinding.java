/*
 * Holds the background gradient view and the subscribe button of the subscribe bar layout with a
 * SubscribeBarContract.ViewModel slot, plus static factories that inflate
 * R.layout.fragment_subscribe_bar or bind an already inflated view. The overloads without a
 * component fall through to DataBindingUtil.getDefaultComponent(), and setViewModel is left
 * abstract for a subclass to implement.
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
import com.norrivan.presentation.subscribeBar.SubscribeBarContract;

public abstract class FragmentSubscribeBarBinding extends ViewDataBinding {
  @NonNull
  public final View backgroundGradient;

  @NonNull
  public final Button subscribeButton;

  /**
   * Null until setViewModel runs; getViewModel returns it as is.
   */
  @Bindable
  protected SubscribeBarContract.ViewModel mViewModel;

  /**
   * Both views are fixed at construction; _localFieldCount tells the base class how many
   * observables the subclass may register.
   */
  protected FragmentSubscribeBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View backgroundGradient, Button subscribeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundGradient = backgroundGradient;
    this.subscribeButton = subscribeButton;
  }

  public abstract void setViewModel(@Nullable SubscribeBarContract.ViewModel viewModel);

  @Nullable
  public SubscribeBarContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSubscribeBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSubscribeBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The new view is added to root only when attachToRoot is true and root is non-null, the usual
    // LayoutInflater rule.
    return ViewDataBinding.<FragmentSubscribeBarBinding>inflateInternal(inflater, R.layout.fragment_subscribe_bar, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSubscribeBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSubscribeBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and never attaches the result.
    return ViewDataBinding.<FragmentSubscribeBarBinding>inflateInternal(inflater, R.layout.fragment_subscribe_bar, null, false, component);
  }

  @NonNull
  public static FragmentSubscribeBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSubscribeBarBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result, so the view must have been inflated from fragment_subscribe_bar.
    return (FragmentSubscribeBarBinding)bind(component, view, R.layout.fragment_subscribe_bar);
  }
}
