/*
 * Gives typed access to the five views of the episodes layout and to its two variables, a Series
 * and a SeriesContract.ViewModel. Static factories inflate the layout or attach to an existing
 * view; each overload without a component fills in the default binding component and delegates to
 * an overload that takes one. Those overloads pass the layout resource to the data binding
 * library, which returns the concrete subclass. Both variables sit in @Bindable fields that the
 * subclass setters write and the getters return.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.domain.Series;
import com.norrivan.presentation.R;
import com.norrivan.presentation.details.series.SeriesContract;
import com.google.android.material.tabs.TabLayout;

public abstract class FragmentEpisodesBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView episodes;

  @NonNull
  public final LinearLayout episodesLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextView promotionBanner;

  @NonNull
  public final TabLayout seasonTabLayout;

  /**
   * FragmentEpisodesBindingImpl reads its promotional message for the banner text.
   */
  @Bindable
  protected Series mSeries;

  /**
   * FragmentEpisodesBindingImpl reads its currentSeasonIsEmpty field for the banner's visibility.
   */
  @Bindable
  protected SeriesContract.ViewModel mViewModel;

  /**
   * _localFieldCount is 1 in FragmentEpisodesBindingImpl: one observable slot for
   * currentSeasonIsEmpty.
   */
  protected FragmentEpisodesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView episodes, LinearLayout episodesLayout,
      NestedScrollView nestedScrollView, TextView promotionBanner,
      TabLayout seasonTabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.episodes = episodes;
    this.episodesLayout = episodesLayout;
    this.nestedScrollView = nestedScrollView;
    this.promotionBanner = promotionBanner;
    this.seasonTabLayout = seasonTabLayout;
  }

  /**
   * In FragmentEpisodesBindingImpl this marks the series bit and requests a rebind, so the banner
   * text follows the new value.
   */
  public abstract void setSeries(@Nullable Series series);

  public abstract void setViewModel(@Nullable SeriesContract.ViewModel viewModel);

  @Nullable
  public SeriesContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @Nullable
  public Series getSeries() {
    return mSeries;
  }

  @NonNull
  public static FragmentEpisodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Callers that have no custom component get the default one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEpisodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_episodes; with attachToRoot false, root only supplies layout
    // parameters.
    return ViewDataBinding.<FragmentEpisodesBinding>inflateInternal(inflater, R.layout.fragment_episodes, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEpisodesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

  @NonNull
  @Deprecated
  public static FragmentEpisodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching.
    return ViewDataBinding.<FragmentEpisodesBinding>inflateInternal(inflater, R.layout.fragment_episodes, null, false, component);
  }

  public static FragmentEpisodesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEpisodesBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a general ViewDataBinding.
    return (FragmentEpisodesBinding)bind(component, view, R.layout.fragment_episodes);
  }
}
