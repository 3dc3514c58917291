/*
 * Declares the environment screen's binding: public references to the apply button and the item
 * list, a bindable screen model with an abstract setter and a plain getter, and static helpers
 * that inflate or bind the layout. The short inflate and bind overloads forward the default
 * component to the longer ones. Those call the library with R.layout.fragment_environment and cast
 * the result to this type. The concrete subclass supplies both views and implements the setter.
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
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.settings.environment.EnvironmentContract;

/**
 * A ViewDataBinding for fragment_environment.xml.
 */
public abstract class FragmentEnvironmentBinding extends ViewDataBinding {
  /**
   * Receives both views already found in the layout from the subclass; both fields are final.
   */
  protected FragmentEnvironmentBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount,
      @NonNull final Button applyEnvironment, @NonNull final RecyclerView environmentItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.applyEnvironment = applyEnvironment;
    this.environmentItems = environmentItems;
  }

  @NonNull
  public final Button applyEnvironment;

  @NonNull
  public final RecyclerView environmentItems;

  /**
   * Null until setViewModel runs; the subclass's setter both stores the model and schedules a
   * rebind.
   */
  @Bindable
  protected EnvironmentContract.ViewModel mViewModel;

  public abstract void setViewModel(@Nullable final EnvironmentContract.ViewModel viewModel);

  @Nullable
  public EnvironmentContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentEnvironmentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Supplies the default component; the caller chooses the parent and whether to attach.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEnvironmentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    return (FragmentEnvironmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_environment, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEnvironmentBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEnvironmentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // No parent and no attachment: the returned root is not yet in any view hierarchy.
    return (FragmentEnvironmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_environment, null, false, component);
  }

  @NonNull
  public static FragmentEnvironmentBinding bind(@NonNull final View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEnvironmentBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    // Binds an existing view; the cast presumes it was inflated from fragment_environment.
    return (FragmentEnvironmentBinding)bind(component, view, R.layout.fragment_environment);
  }
}
