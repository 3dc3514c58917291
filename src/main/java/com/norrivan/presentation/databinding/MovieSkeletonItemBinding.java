/*
 * Binding for the movie_skeleton_item layout. It carries only two views, a plain View field named
 * image and a ConstraintLayout named layout, and no bindable variable. Its static inflate and bind
 * overloads resolve R.layout.movie_skeleton_item through ViewDataBinding.inflateInternal or bind,
 * and the short forms pass DataBindingUtil's default component. Because image is typed as View
 * here, callers get no ImageView methods on it.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class MovieSkeletonItemBinding extends ViewDataBinding {
  @NonNull
  public final View image;

  @NonNull
  public final ConstraintLayout layout;

  protected MovieSkeletonItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View image, ConstraintLayout layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.layout = layout;
  }

  @NonNull
  public static MovieSkeletonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the default component. With attachToRoot true, LayoutInflater adds the inflated
    // view to root right away.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieSkeletonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MovieSkeletonItemBinding>inflateInternal(inflater, R.layout.movie_skeleton_item, root, attachToRoot, component);
  }

  @NonNull
  public static MovieSkeletonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieSkeletonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the returned root has no parent and
    // no layout params taken from a container.
    return ViewDataBinding.<MovieSkeletonItemBinding>inflateInternal(inflater, R.layout.movie_skeleton_item, null, false, component);
  }

  public static MovieSkeletonItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MovieSkeletonItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from R.layout.movie_skeleton_item, the layout id given to
    // bind.
    return (MovieSkeletonItemBinding)bind(component, view, R.layout.movie_skeleton_item);
  }
}
