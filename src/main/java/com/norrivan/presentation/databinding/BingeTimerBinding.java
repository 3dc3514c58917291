/*
 * Base type for the binge_timer layout: it holds the movie-player view model but exposes no views.
 * Static factories inflate the layout or attach to an existing view; the overloads without a
 * component use DataBindingUtil's default component. The concrete subclass, chosen by
 * ViewDataBinding from R.layout.binge_timer, implements setViewModel and renders the view model.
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

import com.norrivan.presentation.R;
import com.norrivan.presentation.player.movie.MoviePlayerContract;

public abstract class BingeTimerBinding extends ViewDataBinding {
  /**
   * Protected so the subclass assigns it in setViewModel; getViewModel returns it unchanged.
   */
  @Bindable
  protected MoviePlayerContract.ViewModel mViewModel;

  /**
   * Takes no view arguments, as this type publishes no view fields.
   */
  protected BingeTimerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable MoviePlayerContract.ViewModel viewModel);

  @Nullable
  public MoviePlayerContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static BingeTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BingeTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BingeTimerBinding>inflateInternal(inflater, R.layout.binge_timer, root, attachToRoot, component);
  }

  @NonNull
  public static BingeTimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BingeTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false mean the returned root is detached; the caller adds it.
    return ViewDataBinding.<BingeTimerBinding>inflateInternal(inflater, R.layout.binge_timer, null, false, component);
  }

  public static BingeTimerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BingeTimerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on bind resolving the binding class registered for binge_timer.
    return (BingeTimerBinding)bind(component, view, R.layout.binge_timer);
  }
}
