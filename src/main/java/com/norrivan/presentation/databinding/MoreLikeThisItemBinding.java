/*
 * Declares the data-bound view holder for one more_like_this_item row: six child views plus a
 * ConstraintLayout, and one bindable MoreLikeThisItem variable. Concrete binding work and the
 * setter live in a subclass. The static inflate and bind methods here only route the layout ID and
 * a binding component into the ViewDataBinding inflation and binding paths.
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
import com.norrivan.presentation.details.MoreLikeThisItem;

public abstract class MoreLikeThisItemBinding extends ViewDataBinding {
  /**
   * Only layout is marked non-null. The other view fields carry no nullability annotation.
   */
  public final View divider;

  public final TextView duration;

  public final ImageView image;

  @NonNull
  public final ConstraintLayout layout;

  public final TextView rating;

  public final TextView releaseYear;

  public final TextView title;

  /**
   * Written only through setMoreLikeThisItem in the subclass and read back by getMoreLikeThisItem.
   * It may be null, which clears the row's bound text.
   */
  @Bindable
  protected MoreLikeThisItem mMoreLikeThisItem;

  protected MoreLikeThisItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView duration, ImageView image, ConstraintLayout layout, TextView rating,
      TextView releaseYear, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.duration = duration;
    this.image = image;
    this.layout = layout;
    this.rating = rating;
    this.releaseYear = releaseYear;
    this.title = title;
  }

  public abstract void setMoreLikeThisItem(@Nullable MoreLikeThisItem moreLikeThisItem);

  @Nullable
  public MoreLikeThisItem getMoreLikeThisItem() {
    return mMoreLikeThisItem;
  }

  @NonNull
  public static MoreLikeThisItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument form supplies DataBindingUtil's default component and then uses the
    // component-taking overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MoreLikeThisItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflation goes through ViewDataBinding, which creates the binding object for
    // R.layout.more_like_this_item instead of a plain view.
    return ViewDataBinding.<MoreLikeThisItemBinding>inflateInternal(inflater, R.layout.more_like_this_item, root, attachToRoot, component);
  }

  @NonNull
  public static MoreLikeThisItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MoreLikeThisItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // This overload never attaches the row to a parent, because the root is null and attachToRoot
    // is false.
    return ViewDataBinding.<MoreLikeThisItemBinding>inflateInternal(inflater, R.layout.more_like_this_item, null, false, component);
  }

  public static MoreLikeThisItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MoreLikeThisItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from more_like_this_item; a view from another layout
    // yields a different binding type.
    return (MoreLikeThisItemBinding)bind(component, view, R.layout.more_like_this_item);
  }
}
