/*
 * Declares the binding type for the series details tab layout. It exposes that layout's buttons,
 * text views, dividers, placeholder, queue-button container and scroll view as final fields, and
 * holds a bindable SeriesContract.ViewModel. Instances come from the static inflate and bind
 * factories, all of which resolve to R.layout.fragment_series_details_tab. setViewModel is
 * abstract, so a subclass decides which views refresh, while getViewModel only returns the stored
 * field.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.details.series.SeriesContract;

public abstract class FragmentSeriesDetailsTabBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonPlay;

  @NonNull
  public final Button buttonTrailer;

  @NonNull
  public final TextView currentSeason;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final View placeholder;

  @NonNull
  public final TextView promotionalMessage;

  @NonNull
  public final FrameLayout queueButtons;

  @NonNull
  public final TextView rating;

  @NonNull
  public final NestedScrollView seriesScrollView;

  @NonNull
  public final TextView synopsis;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView years;

  /**
   * Null until setViewModel stores a value; getViewModel returns whatever was stored last.
   */
  @Bindable
  protected SeriesContract.ViewModel mViewModel;

  /**
   * Each view reference is assigned once here and is final, so callers can hold on to them for the
   * life of the binding.
   */
  protected FragmentSeriesDetailsTabBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonPlay, Button buttonTrailer, TextView currentSeason,
      View dividerBottom, View dividerTop, View placeholder, TextView promotionalMessage,
      FrameLayout queueButtons, TextView rating, NestedScrollView seriesScrollView,
      TextView synopsis, TextView title, TextView years) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonPlay = buttonPlay;
    this.buttonTrailer = buttonTrailer;
    this.currentSeason = currentSeason;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.placeholder = placeholder;
    this.promotionalMessage = promotionalMessage;
    this.queueButtons = queueButtons;
    this.rating = rating;
    this.seriesScrollView = seriesScrollView;
    this.synopsis = synopsis;
    this.title = title;
    this.years = years;
  }

  public abstract void setViewModel(@Nullable SeriesContract.ViewModel viewModel);

  @Nullable
  public SeriesContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSeriesDetailsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates with the default component, and attachToRoot decides whether the new root joins the
    // given parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSeriesDetailsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here or in the parentless variant below, both of which pass this
    // layout's id to inflateInternal.
    return (FragmentSeriesDetailsTabBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_series_details_tab, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSeriesDetailsTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSeriesDetailsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed and attachToRoot is false, so the returned root is detached and the
    // caller must add it to a container.
    return (FragmentSeriesDetailsTabBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_series_details_tab, null, false, component);
  }

  public static FragmentSeriesDetailsTabBinding bind(@NonNull View view) {
    // Binds an existing view using the default component instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSeriesDetailsTabBinding bind(@NonNull View view, @Nullable Object component
      ) {
    // The cast assumes the view was inflated from fragment_series_details_tab.
    return (FragmentSeriesDetailsTabBinding)bind(component, view, R.layout.fragment_series_details_tab);
  }
}
