/*
 * Abstract binding for the episode_item layout that holds the included image and details
 * sub-bindings and an episode variable. The non-deprecated inflate and bind factories pass
 * DataBindingUtil's default component to the deprecated overloads, and those inflate or bind
 * R.layout.episode_item. Subclasses supply setEpisode and the binding work.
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
import com.norrivan.presentation.details.series.EpisodeViewModel;

public abstract class EpisodeItemBinding extends ViewDataBinding {
  /**
   * Binding of the included details layout, set once by the constructor.
   */
  @NonNull
  public final EpisodeItemDetailsBinding episodeDetails;

  @NonNull
  public final EpisodeItemImageBinding episodeImage;

  /**
   * Subclasses assign this in setEpisode, and getEpisode returns it.
   */
  @Bindable
  protected EpisodeViewModel mEpisode;

  /**
   * _localFieldCount tells the base class how many local observable slots the subclass dispatches
   * in onFieldChange.
   */
  protected EpisodeItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EpisodeItemDetailsBinding episodeDetails, EpisodeItemImageBinding episodeImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.episodeDetails = episodeDetails;
    this.episodeImage = episodeImage;
  }

  public abstract void setEpisode(@Nullable EpisodeViewModel Episode);

  @Nullable
  public EpisodeViewModel getEpisode() {
    return mEpisode;
  }

  /**
   * With attachToRoot true, the inflated row is added to root; with false, root only supplies the
   * layout parameters.
   */
  @NonNull
  public static EpisodeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EpisodeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EpisodeItemBinding>inflateInternal(inflater, R.layout.episode_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching.
   */
  @NonNull
  public static EpisodeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EpisodeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<EpisodeItemBinding>inflateInternal(inflater, R.layout.episode_item, null, false, component);
  }

  @NonNull
  public static EpisodeItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds an episode_item view that is already inflated and casts the result to this type.
   */
  @NonNull
  @Deprecated
  public static EpisodeItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (EpisodeItemBinding)bind(component, view, R.layout.episode_item);
  }
}
