/*
 * Declares the movie details binding: references to a TabLayout, a ViewPager2 and a poster
 * ImageView, a DetailsContract.ViewModel slot, and static factories that inflate
 * fragment_movie_details or attach to a view already built from it. Subclasses provide
 * setViewModel and fill the three view fields through the constructor, which passes
 * _localFieldCount on to ViewDataBinding.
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

import com.norrivan.presentation.R;
import com.norrivan.presentation.details.DetailsContract;
import com.google.android.material.tabs.TabLayout;

public abstract class FragmentMovieDetailsBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout movieDetailsTabLayout;

  @NonNull
  public final ViewPager2 movieDetailsViewPager;

  @NonNull
  public final ImageView poster;

  /**
   * Subclasses write this field, and getViewModel returns null until a view model has been set.
   */
  @Bindable
  protected DetailsContract.ViewModel mViewModel;

  protected FragmentMovieDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TabLayout movieDetailsTabLayout, ViewPager2 movieDetailsViewPager, ImageView poster) {
    super(_bindingComponent, _root, _localFieldCount);
    this.movieDetailsTabLayout = movieDetailsTabLayout;
    this.movieDetailsViewPager = movieDetailsViewPager;
    this.poster = poster;
  }

  public abstract void setViewModel(@Nullable DetailsContract.ViewModel viewModel);

  @Nullable
  public DetailsContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentMovieDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fetches the default DataBindingComponent on each call and hands it to the deprecated
    // overload that accepts a component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMovieDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMovieDetailsBinding>inflateInternal(inflater, R.layout.fragment_movie_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMovieDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMovieDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root is returned detached and not attached anywhere.
    return ViewDataBinding.<FragmentMovieDetailsBinding>inflateInternal(inflater, R.layout.fragment_movie_details, null, false, component);
  }

  public static FragmentMovieDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMovieDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds the binding for a view inflated from fragment_movie_details and casts it to this type.
    return (FragmentMovieDetailsBinding)bind(component, view, R.layout.fragment_movie_details);
  }
}
