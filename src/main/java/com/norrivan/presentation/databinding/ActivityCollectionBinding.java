/*
 * Declares the views of the activity_collection layout (a list, a title text and a toolbar) and a
 * bindable view-model slot. It also offers static factories that either inflate that layout or
 * attach to a view already inflated from it. The factory overloads without a component pass the
 * library default component to their component-taking twins, so the layout id is named only in
 * those twins. The setter that stores the view model and schedules a rebind is left to the
 * subclass.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.collection.CollectionContract;

public abstract class ActivityCollectionBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView collection;

  @NonNull
  public final TextView collectionTitle;

  @NonNull
  public final Toolbar collectionToolbar;

  /**
   * Read when the bindings are refreshed; the getter below returns it as last stored, and it may
   * be null.
   */
  @Bindable
  protected CollectionContract.ViewModel mViewModel;

  protected ActivityCollectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView collection, TextView collectionTitle, Toolbar collectionToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.collection = collection;
    this.collectionTitle = collectionTitle;
    this.collectionToolbar = collectionToolbar;
  }

  /**
   * The implementation stores the model, raises its dirty bit and requests a rebind, so the title
   * follows the new model's flow.
   */
  public abstract void setViewModel(@Nullable CollectionContract.ViewModel viewModel);

  @Nullable
  public CollectionContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view;
    // true also adds it to root.
    return ViewDataBinding.<ActivityCollectionBinding>inflateInternal(inflater, R.layout.activity_collection, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent, so the returned root has no container layout parameters until the
    // caller adds it.
    return ViewDataBinding.<ActivityCollectionBinding>inflateInternal(inflater, R.layout.activity_collection, null, false, component);
  }

  public static ActivityCollectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCollectionBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityCollectionBinding)bind(component, view, R.layout.activity_collection);
  }
}
