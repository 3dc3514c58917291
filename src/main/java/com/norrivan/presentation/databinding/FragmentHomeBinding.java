/*
 * Data-binding base for fragment_home. It exposes the homeCollections list and a bindable
 * HomeContract.ViewModel, which a subclass sets and binds. The inflate and bind overloads without
 * a component use DataBindingUtil's default component. The others pass the given component to
 * ViewDataBinding's inflateInternal or bind, always with layout fragment_home.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.norrivan.presentation.R;
import com.norrivan.presentation.home.HomeContract;

/**
 * Views of fragment_home: the list of home collections.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView homeCollections;

  /**
   * Read by the layout's binding expressions. It stays null until setViewModel is called, and
   * setViewModel also accepts null.
   */
  @Bindable
  protected HomeContract.ViewModel mViewModel;

  /**
   * Stores the one list view after the base class has taken the root and component.
   */
  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView homeCollections) {
    super(_bindingComponent, _root, _localFieldCount);
    this.homeCollections = homeCollections;
  }

  public abstract void setViewModel(@Nullable HomeContract.ViewModel viewModel);

  @Nullable
  public HomeContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a null root the view gets no parent layout params. With attachToRoot true it is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding the component maps fragment_home to, typed as this base class.
    return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the returned root is detached.
    return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, null, false, component);
  }

  /**
   * view must be the root of an inflated fragment_home.
   */
  public static FragmentHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding's static bind, with fragment_home as the expected layout.
    return (FragmentHomeBinding)bind(component, view, R.layout.fragment_home);
  }
}
