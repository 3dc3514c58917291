/*
 * Declares the binding shape of the episodes skeleton layout. It exposes sub-bindings for four
 * text gradient placeholders, a season placeholder and three episode rows, plus two plain views
 * for the tab placeholders. The static inflate and bind overloads resolve a binding component,
 * falling back to the default one, and delegate to ViewDataBinding with the episodes_skeleton
 * layout id. EpisodesSkeletonBindingImpl fills the fields through the protected constructor.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class EpisodesSkeletonBinding extends ViewDataBinding {
  @NonNull
  public final LightSkeletonViewBinding castAndCrewTextGradient;

  @NonNull
  public final LightSkeletonViewBinding detailsTextGradient;

  @NonNull
  public final EpisodeItemSkeletonBinding episodeOne;

  @NonNull
  public final LightSkeletonViewBinding episodeTextGradient;

  @NonNull
  public final EpisodeItemSkeletonBinding episodeThree;

  @NonNull
  public final EpisodeItemSkeletonBinding episodeTwo;

  @NonNull
  public final LightSkeletonViewBinding moreLikeThisTextGradient;

  @NonNull
  public final LightSkeletonViewBinding seasonSkeleton;

  @NonNull
  public final View seasonTab;

  @NonNull
  public final View tabsSkeleton;

  /**
   * Arguments come in alphabetical order of field name, not in screen order, so each argument must
   * be matched to its field by position.
   */
  protected EpisodesSkeletonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LightSkeletonViewBinding castAndCrewTextGradient,
      LightSkeletonViewBinding detailsTextGradient, EpisodeItemSkeletonBinding episodeOne,
      LightSkeletonViewBinding episodeTextGradient, EpisodeItemSkeletonBinding episodeThree,
      EpisodeItemSkeletonBinding episodeTwo, LightSkeletonViewBinding moreLikeThisTextGradient,
      LightSkeletonViewBinding seasonSkeleton, View seasonTab, View tabsSkeleton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.castAndCrewTextGradient = castAndCrewTextGradient;
    this.detailsTextGradient = detailsTextGradient;
    this.episodeOne = episodeOne;
    this.episodeTextGradient = episodeTextGradient;
    this.episodeThree = episodeThree;
    this.episodeTwo = episodeTwo;
    this.moreLikeThisTextGradient = moreLikeThisTextGradient;
    this.seasonSkeleton = seasonSkeleton;
    this.seasonTab = seasonTab;
    this.tabsSkeleton = tabsSkeleton;
  }

  @NonNull
  public static EpisodesSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EpisodesSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates episodes_skeleton and returns its binding. When root is given and attachToRoot is
    // true, the layout is added to root.
    return ViewDataBinding.<EpisodesSkeletonBinding>inflateInternal(inflater, R.layout.episodes_skeleton, root, attachToRoot, component);
  }

  @NonNull
  public static EpisodesSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EpisodesSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and never attaches, so the caller must add the root view itself.
    return ViewDataBinding.<EpisodesSkeletonBinding>inflateInternal(inflater, R.layout.episodes_skeleton, null, false, component);
  }

  public static EpisodesSkeletonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EpisodesSkeletonBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view; the cast expects that view to come from episodes_skeleton.
    return (EpisodesSkeletonBinding)bind(component, view, R.layout.episodes_skeleton);
  }
}
