/*
 * Declares the data binding for the movie_details_skeleton layout. Most of its children are
 * themselves LightSkeletonViewBinding objects, and a few are plain Views. The fields are filled
 * once through the constructor. The static inflate and bind methods pass
 * R.layout.movie_details_skeleton and a binding component to ViewDataBinding. There are no
 * bindable variables, so callers only inflate it and read the child bindings.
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

public abstract class MovieDetailsSkeletonBinding extends ViewDataBinding {
  /**
   * LightSkeletonViewBinding fields come from included views. The subclass sets a field to null
   * when its included view is not present in the inflated tree.
   */
  public final LightSkeletonViewBinding buttonPlay;

  public final LightSkeletonViewBinding buttonTrailer;

  public final LightSkeletonViewBinding castAndCrewTextGradient;

  /**
   * Plain View fields: detailsGradient, dividerBottom, dividerTop, imageSkeleton and tabsSkeleton
   * are exposed directly, without a nested binding.
   */
  public final View detailsGradient;

  public final LightSkeletonViewBinding detailsTextGradient;

  public final View dividerBottom;

  public final View dividerTop;

  public final LightSkeletonViewBinding downloadButton;

  public final View imageSkeleton;

  public final LightSkeletonViewBinding moreLikeThisTextGradient;

  public final LightSkeletonViewBinding queueButtons;

  public final LightSkeletonViewBinding subtitle;

  public final LightSkeletonViewBinding synopsisFirstLine;

  public final View tabsSkeleton;

  public final LightSkeletonViewBinding titleSkeleton;

  /**
   * The parameters are in alphabetical order by field name, not in layout order. The subclass
   * relies on this order when it maps array slots to arguments.
   */
  protected MovieDetailsSkeletonBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LightSkeletonViewBinding buttonPlay,
      LightSkeletonViewBinding buttonTrailer, LightSkeletonViewBinding castAndCrewTextGradient,
      View detailsGradient, LightSkeletonViewBinding detailsTextGradient, View dividerBottom,
      View dividerTop, LightSkeletonViewBinding downloadButton, View imageSkeleton,
      LightSkeletonViewBinding moreLikeThisTextGradient, LightSkeletonViewBinding queueButtons,
      LightSkeletonViewBinding subtitle, LightSkeletonViewBinding synopsisFirstLine,
      View tabsSkeleton, LightSkeletonViewBinding titleSkeleton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonPlay = buttonPlay;
    this.buttonTrailer = buttonTrailer;
    this.castAndCrewTextGradient = castAndCrewTextGradient;
    this.detailsGradient = detailsGradient;
    this.detailsTextGradient = detailsTextGradient;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.downloadButton = downloadButton;
    this.imageSkeleton = imageSkeleton;
    this.moreLikeThisTextGradient = moreLikeThisTextGradient;
    this.queueButtons = queueButtons;
    this.subtitle = subtitle;
    this.synopsisFirstLine = synopsisFirstLine;
    this.tabsSkeleton = tabsSkeleton;
    this.titleSkeleton = titleSkeleton;
  }

  public static MovieDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component from DataBindingUtil is supplied, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MovieDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated skeleton is added to root as part of inflation.
    return ViewDataBinding.<MovieDetailsSkeletonBinding>inflateInternal(inflater, R.layout.movie_details_skeleton, root, attachToRoot, component);
  }

  public static MovieDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MovieDetailsSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The skeleton is inflated detached, with no parent to supply layout params.
    return ViewDataBinding.<MovieDetailsSkeletonBinding>inflateInternal(inflater, R.layout.movie_details_skeleton, null, false, component);
  }

  public static MovieDetailsSkeletonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MovieDetailsSkeletonBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires a view inflated from movie_details_skeleton.
    return (MovieDetailsSkeletonBinding)bind(component, view, R.layout.movie_details_skeleton);
  }
}
