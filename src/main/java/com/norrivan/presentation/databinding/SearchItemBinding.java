/*
 * Declares the data-binding view holder for the search item layout: seven child views exposed as
 * final fields, plus a bindable SearchItem kept in mSearchItem. Subclasses implement
 * setSearchItem. The static inflate and bind overloads route through ViewDataBinding's
 * inflateInternal or bind with R.layout.search_item, and use DataBindingUtil's default component
 * when the caller passes none.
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
import com.norrivan.presentation.search.SearchItem;

public abstract class SearchItemBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView rating;

  @NonNull
  public final TextView releaseYear;

  @NonNull
  public final TextView title;

  /**
   * Written only through a subclass's setSearchItem. getSearchItem returns whatever was last set,
   * and null before the first call.
   */
  @Bindable
  protected SearchItem mSearchItem;

  protected SearchItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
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

  /**
   * The implementation shown stores the item and requests a rebind, so the views change on the
   * next binding pass rather than inside this call.
   */
  public abstract void setSearchItem(@Nullable SearchItem searchItem);

  @Nullable
  public SearchItem getSearchItem() {
    return mSearchItem;
  }

  @NonNull
  public static SearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component-taking overload, so both public paths share one inflation call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The component is forwarded unchanged to inflateInternal, which inflates R.layout.search_item
    // and attaches it to root only when attachToRoot is true.
    return ViewDataBinding.<SearchItemBinding>inflateInternal(inflater, R.layout.search_item, root, attachToRoot, component);
  }

  @NonNull
  public static SearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attachment, the caller must add getRoot() to a hierarchy itself.
    return ViewDataBinding.<SearchItemBinding>inflateInternal(inflater, R.layout.search_item, null, false, component);
  }

  public static SearchItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited bind returns a general ViewDataBinding for the
    // given layout id.
    return (SearchItemBinding)bind(component, view, R.layout.search_item);
  }
}
