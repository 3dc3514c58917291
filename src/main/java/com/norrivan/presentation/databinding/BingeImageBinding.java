package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.player.movie.MoviePlayerContract;

/**
 * Binding for R.layout.binge_image: one image view driven by the view model's episode image field.
 */
public abstract class BingeImageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView episodeImage;

  /**
   * Change this only through setViewModel, which also flags the image for reloading.
   */
  @Bindable
  protected MoviePlayerContract.ViewModel mViewModel;

  protected BingeImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView episodeImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.episodeImage = episodeImage;
  }

  /**
   * Implemented so that setting the view model marks the image dirty and requests a rebind.
   */
  public abstract void setViewModel(@Nullable MoviePlayerContract.ViewModel viewModel);

  @Nullable
  public MoviePlayerContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static BingeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BingeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters.
    return ViewDataBinding.<BingeImageBinding>inflateInternal(inflater, R.layout.binge_image, root, attachToRoot, component);
  }

  @NonNull
  public static BingeImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BingeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BingeImageBinding>inflateInternal(inflater, R.layout.binge_image, null, false, component);
  }

  public static BingeImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BingeImageBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from binge_image, or the cast fails.
    return (BingeImageBinding)bind(component, view, R.layout.binge_image);
  }
}
