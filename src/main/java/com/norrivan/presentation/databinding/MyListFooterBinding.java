/*
 * Declares the binding type for the my_list_footer layout. It exposes removeAllButton and holds a
 * MyListContract.ClickHandler as the bindable viewModel. The subclass implements setViewModel,
 * reads the handler to decide the footer's visibility and routes button taps to it, while
 * getViewModel returns whatever was last stored. Every static inflate and bind overload resolves
 * R.layout.my_list_footer, and the shorter forms supply DataBindingUtil's default component.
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
import com.norrivan.presentation.myList.MyListContract;

public abstract class MyListFooterBinding extends ViewDataBinding {
  @NonNull
  public final Button removeAllButton;

  /**
   * Set only by the subclass setter. Null is allowed and leaves the footer hidden, with taps going
   * nowhere.
   */
  @Bindable
  protected MyListContract.ClickHandler mViewModel;

  protected MyListFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button removeAllButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.removeAllButton = removeAllButton;
  }

  public abstract void setViewModel(@Nullable MyListContract.ClickHandler viewModel);

  @Nullable
  public MyListContract.ClickHandler getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static MyListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload with the default component, so both inflate paths
    // stay identical.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MyListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MyListFooterBinding>inflateInternal(inflater, R.layout.my_list_footer, root, attachToRoot, component);
  }

  @NonNull
  public static MyListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MyListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false gives a detached footer view that the caller must add
    // to a container itself.
    return ViewDataBinding.<MyListFooterBinding>inflateInternal(inflater, R.layout.my_list_footer, null, false, component);
  }

  public static MyListFooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MyListFooterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.my_list_footer, the layout id given
    // here.
    return (MyListFooterBinding)bind(component, view, R.layout.my_list_footer);
  }
}
