/*
 * Exposes the three text views of the binge_episode_details layout and the movie-player view model
 * they display, along with static factories that inflate that layout or attach to an already
 * inflated one. Overloads without a component delegate to the ones taking DataBindingUtil's
 * default component. Those pass R.layout.binge_episode_details to ViewDataBinding, which builds
 * the concrete subclass that implements setViewModel and fills the views. getViewModel only
 * returns whatever that subclass last stored in mViewModel.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.player.movie.MoviePlayerContract;

public abstract class BingeEpisodeDetailsBinding extends ViewDataBinding {
  @NonNull
  public final TextView episodeTitle;

  @NonNull
  public final TextView seasonAndEpisode;

  @NonNull
  public final TextView seriesTitle;

  @Bindable
  protected MoviePlayerContract.ViewModel mViewModel;

  protected BingeEpisodeDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView episodeTitle, TextView seasonAndEpisode, TextView seriesTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.episodeTitle = episodeTitle;
    this.seasonAndEpisode = seasonAndEpisode;
    this.seriesTitle = seriesTitle;
  }

  public abstract void setViewModel(@Nullable MoviePlayerContract.ViewModel viewModel);

  @Nullable
  public MoviePlayerContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static BingeEpisodeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BingeEpisodeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot go straight to inflateInternal with the layout id, so the returned
    // binding's root is added to root only when attachToRoot is true.
    return ViewDataBinding.<BingeEpisodeDetailsBinding>inflateInternal(inflater, R.layout.binge_episode_details, root, attachToRoot, component);
  }

  @NonNull
  public static BingeEpisodeDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BingeEpisodeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the returned root is detached and the caller must add
    // it to a hierarchy.
    return ViewDataBinding.<BingeEpisodeDetailsBinding>inflateInternal(inflater, R.layout.binge_episode_details, null, false, component);
  }

  public static BingeEpisodeDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BingeEpisodeDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on bind resolving the binding class registered for the binge_episode_details
    // layout id.
    return (BingeEpisodeDetailsBinding)bind(component, view, R.layout.binge_episode_details);
  }
}
