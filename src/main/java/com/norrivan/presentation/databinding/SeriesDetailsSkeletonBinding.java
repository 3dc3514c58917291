/*
 * Declares the data-binding holder for the series details skeleton layout, which has no bindable
 * variables. Its fields are the placeholder views: most are wrapped in LightSkeletonViewBinding
 * and the rest are plain Views. Subclasses supply these through the protected constructor. The
 * static inflate and bind overloads resolve R.layout.series_details_skeleton through
 * ViewDataBinding's inflateInternal or bind, falling back to DataBindingUtil's default component.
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

public abstract class SeriesDetailsSkeletonBinding extends ViewDataBinding {
  /**
   * The subclass builds each LightSkeletonViewBinding from a looked-up view, and passes null when
   * that view was not found in the tree.
   */
  @NonNull
  public final LightSkeletonViewBinding buttonPlay;

  @NonNull
  public final LightSkeletonViewBinding buttonTrailer;

  @NonNull
  public final LightSkeletonViewBinding castAndCrewTextGradient;

  @NonNull
  public final View detailsGradient;

  @NonNull
  public final LightSkeletonViewBinding detailsTextGradient;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final LightSkeletonViewBinding episodeTextGradient;

  @NonNull
  public final View imageSkeleton;

  @NonNull
  public final LightSkeletonViewBinding moreLikeThisTextGradient;

  @NonNull
  public final LightSkeletonViewBinding promotionalMessage;

  @NonNull
  public final LightSkeletonViewBinding queueButtons;

  @NonNull
  public final LightSkeletonViewBinding seasonLabel;

  @NonNull
  public final LightSkeletonViewBinding subtitle;

  @NonNull
  public final LightSkeletonViewBinding synopsisFirstLine;

  @NonNull
  public final View tabsSkeleton;

  @NonNull
  public final LightSkeletonViewBinding titleSkeleton;

  /**
   * Parameters are ordered alphabetically by field name. Callers must keep exactly this order,
   * because most parameters share the type LightSkeletonViewBinding and a swapped pair would still
   * compile.
   */
  protected SeriesDetailsSkeletonBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LightSkeletonViewBinding buttonPlay,
      LightSkeletonViewBinding buttonTrailer, LightSkeletonViewBinding castAndCrewTextGradient,
      View detailsGradient, LightSkeletonViewBinding detailsTextGradient, View dividerBottom,
      View dividerTop, LightSkeletonViewBinding episodeTextGradient, View imageSkeleton,
      LightSkeletonViewBinding moreLikeThisTextGradient,
      LightSkeletonViewBinding promotionalMessage, LightSkeletonViewBinding queueButtons,
      LightSkeletonViewBinding seasonLabel, LightSkeletonViewBinding subtitle,
      LightSkeletonViewBinding synopsisFirstLine, View tabsSkeleton,
      LightSkeletonViewBinding titleSkeleton) {
    // The local field count is forwarded to ViewDataBinding; the subclass shown passes 0 since
    // nothing here is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonPlay = buttonPlay;
    this.buttonTrailer = buttonTrailer;
    this.castAndCrewTextGradient = castAndCrewTextGradient;
    this.detailsGradient = detailsGradient;
    this.detailsTextGradient = detailsTextGradient;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.episodeTextGradient = episodeTextGradient;
    this.imageSkeleton = imageSkeleton;
    this.moreLikeThisTextGradient = moreLikeThisTextGradient;
    this.promotionalMessage = promotionalMessage;
    this.queueButtons = queueButtons;
    this.seasonLabel = seasonLabel;
    this.subtitle = subtitle;
    this.synopsisFirstLine = synopsisFirstLine;
    this.tabsSkeleton = tabsSkeleton;
    this.titleSkeleton = titleSkeleton;
  }

  @NonNull
  public static SeriesDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so every inflate path reaches inflateInternal through
    // one overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SeriesDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component is forwarded unchanged, and attachToRoot decides whether the inflated tree is
    // added to root.
    return ViewDataBinding.<SeriesDetailsSkeletonBinding>inflateInternal(inflater, R.layout.series_details_skeleton, root, attachToRoot, component);
  }

  @NonNull
  public static SeriesDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SeriesDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attachment, the caller adds getRoot() to a hierarchy itself.
    return ViewDataBinding.<SeriesDetailsSkeletonBinding>inflateInternal(inflater, R.layout.series_details_skeleton, null, false, component);
  }

  public static SeriesDetailsSkeletonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SeriesDetailsSkeletonBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited bind returns a general ViewDataBinding for the
    // layout id.
    return (SeriesDetailsSkeletonBinding)bind(component, view, R.layout.series_details_skeleton);
  }
}
