/*
 * Declares the view fields and the two bindable variables of the live_tv_item layout, plus the
 * static entry points that inflate or bind it. The view fields are final and filled once by the
 * constructor from a subclass. setViewModel and setChannel are abstract so the concrete class can
 * mark its dirty bits and rebind; the getters only read the protected fields. Each inflate or bind
 * overload without a component falls back to DataBindingUtil.getDefaultComponent, then delegates
 * to inflateInternal or the inherited bind with R.layout.live_tv_item.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.liveTV.LiveTVContract;
import com.norrivan.presentation.liveTV.LiveTvItemViewModel;

public abstract class LiveTvItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView channelTitle;

  @NonNull
  public final TextView channelTitleLabel;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imagePlaceholder;

  @NonNull
  public final View liveIndicatorDot;

  @NonNull
  public final TextView movieTitle;

  @NonNull
  public final ImageView playCircle;

  @NonNull
  public final View playContainer;

  @NonNull
  public final TextView rating;

  @NonNull
  public final TextView releaseYear;

  /**
   * Written by setViewModel in the subclass and read by the click callbacks, which call
   * playChannel and onItemClicked on it.
   */
  @Bindable
  protected LiveTVContract.ViewModel mViewModel;

  /**
   * Source of every text, image and visibility in the row. A null channel sets every text to null
   * and hides the detail, play and placeholder views.
   */
  @Bindable
  protected LiveTvItemViewModel mChannel;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the implementation
   * passes 0.
   */
  protected LiveTvItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView channelTitle, TextView channelTitleLabel, View divider, TextView duration,
      ImageView image, ImageView imagePlaceholder, View liveIndicatorDot, TextView movieTitle,
      ImageView playCircle, View playContainer, TextView rating, TextView releaseYear) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelTitle = channelTitle;
    this.channelTitleLabel = channelTitleLabel;
    this.divider = divider;
    this.duration = duration;
    this.image = image;
    this.imagePlaceholder = imagePlaceholder;
    this.liveIndicatorDot = liveIndicatorDot;
    this.movieTitle = movieTitle;
    this.playCircle = playCircle;
    this.playContainer = playContainer;
    this.rating = rating;
    this.releaseYear = releaseYear;
  }

  public abstract void setViewModel(@Nullable LiveTVContract.ViewModel viewModel);

  @Nullable
  public LiveTVContract.ViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setChannel(@Nullable LiveTvItemViewModel channel);

  @Nullable
  public LiveTvItemViewModel getChannel() {
    return mChannel;
  }

  @NonNull
  public static LiveTvItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LiveTvItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates live_tv_item and returns its binding; with attachToRoot true the
    // row is also added to root.
    return ViewDataBinding.<LiveTvItemBinding>inflateInternal(inflater, R.layout.live_tv_item, root, attachToRoot, component);
  }

  @NonNull
  public static LiveTvItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LiveTvItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<LiveTvItemBinding>inflateInternal(inflater, R.layout.live_tv_item, null, false, component);
  }

  @NonNull
  public static LiveTvItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LiveTvItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses the inherited ViewDataBinding.bind with this layout id, then narrows the result to this
    // type.
    return (LiveTvItemBinding)bind(component, view, R.layout.live_tv_item);
  }
}
