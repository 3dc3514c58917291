/*
 * Declares the live TV screen's binding: a reference to the channel RecyclerView, an included
 * skeleton binding, a LiveTVContract.ViewModel slot, and static factories that inflate
 * fragment_live_tv or attach to a view already built from it. Subclasses supply setViewModel and
 * fill the two view fields through the constructor.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.liveTV.LiveTVContract;

public abstract class FragmentLiveTvBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView liveTvItems;

  @NonNull
  public final LiveTvSkeletonBinding skeletonLayout;

  @Bindable
  protected LiveTVContract.ViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable sources a subclass may register.
   */
  protected FragmentLiveTvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView liveTvItems, LiveTvSkeletonBinding skeletonLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.liveTvItems = liveTvItems;
    this.skeletonLayout = skeletonLayout;
  }

  public abstract void setViewModel(@Nullable LiveTVContract.ViewModel viewModel);

  @Nullable
  public LiveTVContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; the overloads without a parent inflate detached, with
    // a null root and attachToRoot false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentLiveTvBinding>inflateInternal(inflater, R.layout.fragment_live_tv, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLiveTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentLiveTvBinding>inflateInternal(inflater, R.layout.fragment_live_tv, null, false, component);
  }

  public static FragmentLiveTvBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLiveTvBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base bind result to this type for a view inflated from fragment_live_tv.
    return (FragmentLiveTvBinding)bind(component, view, R.layout.fragment_live_tv);
  }
}
