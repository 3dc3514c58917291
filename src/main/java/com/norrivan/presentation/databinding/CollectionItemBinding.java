/*
 * Exposes the image and the root ConstraintLayout of the collection_item layout, plus a bindable
 * CollectionItem slot. Static factories inflate the layout or bind an existing view. The subclass
 * supplies the setter, which stores the item and schedules a rebind, and the getter returns
 * whatever was last stored. Overloads without a component pass the library default component to
 * those that name the layout id.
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

import com.norrivan.domain.model.CollectionItem;
import com.norrivan.presentation.R;

public abstract class CollectionItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout layout_2;

  /**
   * May be null; on rebind a null item leaves both the title and the image URL null.
   */
  @Bindable
  protected CollectionItem mCollectionItem;

  protected CollectionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image, ConstraintLayout layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.layout_2 = layout;
  }

  public abstract void setCollectionItem(@Nullable CollectionItem collectionItem);

  @Nullable
  public CollectionItem getCollectionItem() {
    return mCollectionItem;
  }

  @NonNull
  public static CollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view
    // later.
    return ViewDataBinding.<CollectionItemBinding>inflateInternal(inflater, R.layout.collection_item, root, attachToRoot, component);
  }

  @NonNull
  public static CollectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the root has no container layout parameters yet.
    return ViewDataBinding.<CollectionItemBinding>inflateInternal(inflater, R.layout.collection_item, null, false, component);
  }

  public static CollectionItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CollectionItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from collection_item.
    return (CollectionItemBinding)bind(component, view, R.layout.collection_item);
  }
}
