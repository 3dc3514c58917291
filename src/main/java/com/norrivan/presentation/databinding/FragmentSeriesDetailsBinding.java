/*
 * Declares the binding type for the series details layout. It holds the poster, tab layout and
 * view pager as final fields, keeps the bindable viewModel and series values, and offers static
 * factories that inflate or bind R.layout.fragment_series_details. The setters are abstract, so
 * the subclass decides how a new value marks views for refresh; the getters only return the stored
 * fields.
 */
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
import androidx.viewpager2.widget.ViewPager2;

import com.norrivan.domain.Series;
import com.norrivan.presentation.R;
import com.norrivan.presentation.details.series.SeriesContract;
import com.google.android.material.tabs.TabLayout;

public abstract class FragmentSeriesDetailsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView poster;

  @NonNull
  public final TabLayout seriesDetailsTabLayout;

  @NonNull
  public final ViewPager2 seriesDetailsViewPager;

  @Bindable
  protected SeriesContract.ViewModel mViewModel;

  @Bindable
  protected Series mSeries;

  /**
   * _localFieldCount tells the base class how many observable slots the subclass may register. The
   * three views arrive already resolved from the layout.
   */
  protected FragmentSeriesDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView poster, TabLayout seriesDetailsTabLayout, ViewPager2 seriesDetailsViewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.poster = poster;
    this.seriesDetailsTabLayout = seriesDetailsTabLayout;
    this.seriesDetailsViewPager = seriesDetailsViewPager;
  }

  public abstract void setViewModel(@Nullable SeriesContract.ViewModel viewModel);

  @Nullable
  public SeriesContract.ViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setSeries(@Nullable Series series);

  @Nullable
  public Series getSeries() {
    return mSeries;
  }

  @NonNull
  public static FragmentSeriesDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component and delegates to the overload below, which inflates
    // through inflateInternal with this layout's id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSeriesDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (FragmentSeriesDetailsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_series_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSeriesDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root is left unattached and the caller must add it to a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSeriesDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (FragmentSeriesDetailsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_series_details, null, false, component);
  }

  /**
   * Binds a view that is already inflated instead of inflating a new one.
   */
  public static FragmentSeriesDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSeriesDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_series_details.
    return (FragmentSeriesDetailsBinding)bind(component, view, R.layout.fragment_series_details);
  }
}
