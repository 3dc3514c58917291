/*
 * Declares the data-binding holder for the vertical home collection item layout: an image, a left
 * padding view and the item's ConstraintLayout, plus a bindable HomeCollectionItem kept in
 * mCollectionItem. Subclasses implement setCollectionItem. The static inflate and bind overloads
 * all resolve R.layout.vertical_home_collection_item through ViewDataBinding, using
 * DataBindingUtil's default component when the caller gives none.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.home.HomeCollectionItem;

public abstract class VerticalHomeCollectionItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final View itemPaddingLeft;

  @NonNull
  public final ConstraintLayout verticalHomeCollectionItemLayout;

  /**
   * Stays null until a subclass's setCollectionItem stores a value; getCollectionItem returns it
   * unchanged.
   */
  @Bindable
  protected HomeCollectionItem mCollectionItem;

  protected VerticalHomeCollectionItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView itemImage, View itemPaddingLeft,
      ConstraintLayout verticalHomeCollectionItemLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemImage = itemImage;
    this.itemPaddingLeft = itemPaddingLeft;
    this.verticalHomeCollectionItemLayout = verticalHomeCollectionItemLayout;
  }

  /**
   * Subclasses decide how the item reaches the views.
   */
  public abstract void setCollectionItem(@Nullable HomeCollectionItem collectionItem);

  @Nullable
  public HomeCollectionItem getCollectionItem() {
    return mCollectionItem;
  }

  @NonNull
  public static VerticalHomeCollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component-taking overload with the default component, keeping a single
    // inflation path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VerticalHomeCollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root, which must then be non-null.
    return ViewDataBinding.<VerticalHomeCollectionItemBinding>inflateInternal(inflater, R.layout.vertical_home_collection_item, root, attachToRoot, component);
  }

  @NonNull
  public static VerticalHomeCollectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VerticalHomeCollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attachment, the caller must add getRoot() to a view hierarchy itself.
    return ViewDataBinding.<VerticalHomeCollectionItemBinding>inflateInternal(inflater, R.layout.vertical_home_collection_item, null, false, component);
  }

  public static VerticalHomeCollectionItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VerticalHomeCollectionItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the inherited bind returns a general ViewDataBinding for the
    // layout id.
    return (VerticalHomeCollectionItemBinding)bind(component, view, R.layout.vertical_home_collection_item);
  }
}
