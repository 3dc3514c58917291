/*
 * Declares the binding shape of the binge fragment layout: four included sub-bindings for the
 * timer, image, episode details and buttons, plus a bindable movie player view model. The model is
 * set through the abstract setViewModel and read back with getViewModel. The static inflate and
 * bind overloads resolve a binding component and delegate to ViewDataBinding with the
 * fragment_binge layout id.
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

public abstract class FragmentBingeBinding extends ViewDataBinding {
  @NonNull
  public final BingeButtonsBinding buttons;

  @NonNull
  public final BingeEpisodeDetailsBinding episodeDetails;

  @NonNull
  public final BingeImageBinding image;

  @NonNull
  public final BingeTimerBinding timer;

  /**
   * Stored by the subclass setter; getViewModel returns it as it is, so the value is null until a
   * model is set.
   */
  @Bindable
  protected MoviePlayerContract.ViewModel mViewModel;

  protected FragmentBingeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BingeButtonsBinding buttons, BingeEpisodeDetailsBinding episodeDetails,
      BingeImageBinding image, BingeTimerBinding timer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttons = buttons;
    this.episodeDetails = episodeDetails;
    this.image = image;
    this.timer = timer;
  }

  /**
   * FragmentBingeBindingImpl implements this by storing the model in mViewModel.
   */
  public abstract void setViewModel(@Nullable MoviePlayerContract.ViewModel viewModel);

  @Nullable
  public MoviePlayerContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentBingeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentBingeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a root and attachToRoot true, the inflated layout is added to root; otherwise root only
    // supplies layout parameters.
    return ViewDataBinding.<FragmentBingeBinding>inflateInternal(inflater, R.layout.fragment_binge, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBingeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentBingeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so no parent layout parameters are applied and the caller must
    // attach the view.
    return ViewDataBinding.<FragmentBingeBinding>inflateInternal(inflater, R.layout.fragment_binge, null, false, component);
  }

  public static FragmentBingeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBingeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the view to come from fragment_binge.
    return (FragmentBingeBinding)bind(component, view, R.layout.fragment_binge);
  }
}
