/*
 * Declares the binding type for the movie_item layout. It exposes the inflated image, layout and
 * title views as final fields and holds the bindable MovieItem that a subclass pushes into them.
 * Every static inflate and bind overload resolves R.layout.movie_item through
 * ViewDataBinding.inflateInternal or bind, and the shorter forms fill in DataBindingUtil's default
 * component. setMovie is left abstract, and getMovie only reads the protected field that the
 * subclass writes.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.movies.MovieItem;

public abstract class MovieItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView title;

  @Bindable
  protected MovieItem mMovie;

  protected MovieItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image, ConstraintLayout layout, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.layout = layout;
    this.title = title;
  }

  public abstract void setMovie(@Nullable MovieItem movie);

  @Nullable
  public MovieItem getMovie() {
    return mMovie;
  }

  @NonNull
  public static MovieItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Hands the default component to the four-argument overload, so both paths inflate the same
    // layout the same way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MovieItemBinding>inflateInternal(inflater, R.layout.movie_item, root, attachToRoot, component);
  }

  @NonNull
  public static MovieItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached root, so no container layout params
    // are applied to it.
    return ViewDataBinding.<MovieItemBinding>inflateInternal(inflater, R.layout.movie_item, null, false, component);
  }

  public static MovieItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MovieItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.movie_item, the layout id passed here.
    return (MovieItemBinding)bind(component, view, R.layout.movie_item);
  }
}
