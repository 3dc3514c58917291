/*
 * Holds the Compose host of the choose-mso layout and static entry points that inflate or bind it.
 * The one- and three-argument inflate and the one-argument bind forward the default component to
 * overloads that call the library with R.layout.fragment_choose_mso. Those overloads then cast to
 * this type, and the subclass passes the host view into the protected constructor.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

/**
 * A ViewDataBinding for fragment_choose_mso.xml.
 */
public abstract class FragmentChooseMsoBinding extends ViewDataBinding {
  /**
   * The view arrives already found by the subclass, and the final field keeps it for the life of
   * the binding.
   */
  protected FragmentChooseMsoBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount,
      @NonNull final ComposeView chooseMsoCompose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chooseMsoCompose = chooseMsoCompose;
  }

  @NonNull
  public final ComposeView chooseMsoCompose;

  @NonNull
  public static FragmentChooseMsoBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // The default component from DataBindingUtil is supplied here, while root and attachToRoot
    // come from the caller.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChooseMsoBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    return (FragmentChooseMsoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_choose_mso, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChooseMsoBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChooseMsoBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // No parent is given and nothing is attached, so the caller receives a free-standing root.
    return (FragmentChooseMsoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_choose_mso, null, false, component);
  }

  @NonNull
  public static FragmentChooseMsoBinding bind(@NonNull final View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChooseMsoBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    // Attaches this binding type to a view that is already inflated; the view is expected to come
    // from fragment_choose_mso.
    return (FragmentChooseMsoBinding)bind(component, view, R.layout.fragment_choose_mso);
  }
}
