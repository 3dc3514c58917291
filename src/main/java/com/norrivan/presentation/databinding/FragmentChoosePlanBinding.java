/*
 * Declares the choose-plan binding: a public reference to its Compose host, a nullable bindable
 * padding flag with an abstract setter and a plain getter, and static helpers to inflate or bind
 * the layout. The short overloads forward the default component to the longer ones. Those call the
 * library with R.layout.fragment_choose_plan and cast to this type, and the concrete subclass
 * supplies the view and defines how the flag is stored.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

/**
 * A ViewDataBinding for fragment_choose_plan.xml.
 */
public abstract class FragmentChoosePlanBinding extends ViewDataBinding {
  /**
   * The subclass passes the host view already found in the layout; it is kept in a final field.
   */
  protected FragmentChoosePlanBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount,
      @NonNull final ComposeView choosePlanCompose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.choosePlanCompose = choosePlanCompose;
  }

  @NonNull
  public final ComposeView choosePlanCompose;

  /**
   * Null until the subclass's setter runs; getShouldAddPadding returns it unchanged.
   */
  @Bindable
  protected Boolean mShouldAddPadding;

  public abstract void setShouldAddPadding(@Nullable final Boolean shouldAddPadding);

  @Nullable
  public Boolean getShouldAddPadding() {
    return mShouldAddPadding;
  }

  @NonNull
  public static FragmentChoosePlanBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Supplies the default component; the caller controls the parent and attachment.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChoosePlanBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    return (FragmentChoosePlanBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_choose_plan, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChoosePlanBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChoosePlanBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // Inflates without a parent and leaves the root unattached for the caller to add.
    return (FragmentChoosePlanBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_choose_plan, null, false, component);
  }

  @NonNull
  public static FragmentChoosePlanBinding bind(@NonNull final View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChoosePlanBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    // Binds an existing view instead of inflating; the cast assumes it belongs to
    // fragment_choose_plan.
    return (FragmentChoosePlanBinding)bind(component, view, R.layout.fragment_choose_plan);
  }
}
