/*
 * Declares the binding type for one row of the my_list_item layout, exposing eight named views as
 * final fields. These are three ImageViews (deleteDownload, image, playCircle), two plain Views
 * (divider, playContainer) and three TextViews (rating, releaseYear, title). The class holds a
 * nullable MyListItem as the bindable variable, which the subclass setter writes and the subclass
 * binding pass and click dispatch read. Every static inflate and bind overload resolves
 * R.layout.my_list_item, and the short forms supply DataBindingUtil's default component.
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
import com.norrivan.presentation.myList.MyListItem;

public abstract class MyListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deleteDownload;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView playCircle;

  @NonNull
  public final View playContainer;

  @NonNull
  public final TextView rating;

  @NonNull
  public final TextView releaseYear;

  @NonNull
  public final TextView title;

  /**
   * The subclass reads this both when binding and when a tap arrives, so replacing it redirects
   * row actions right away.
   */
  @Bindable
  protected MyListItem mMyListItem;

  /**
   * Parameter order differs from the mapped index order. The subclass passes bindings[5], [8],
   * [1], [3], [2], [6], [7], [4] to line up with these parameters.
   */
  protected MyListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView deleteDownload, View divider, ImageView image, ImageView playCircle,
      View playContainer, TextView rating, TextView releaseYear, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteDownload = deleteDownload;
    this.divider = divider;
    this.image = image;
    this.playCircle = playCircle;
    this.playContainer = playContainer;
    this.rating = rating;
    this.releaseYear = releaseYear;
    this.title = title;
  }

  public abstract void setMyListItem(@Nullable MyListItem myListItem);

  @Nullable
  public MyListItem getMyListItem() {
    return mMyListItem;
  }

  @NonNull
  public static MyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Resolves the concrete binding for R.layout.my_list_item using the given component.
    return ViewDataBinding.<MyListItemBinding>inflateInternal(inflater, R.layout.my_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static MyListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached row, which suits list containers
    // that attach rows themselves.
    return ViewDataBinding.<MyListItemBinding>inflateInternal(inflater, R.layout.my_list_item, null, false, component);
  }

  public static MyListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MyListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.my_list_item, the layout id given to
    // bind.
    return (MyListItemBinding)bind(component, view, R.layout.my_list_item);
  }
}
