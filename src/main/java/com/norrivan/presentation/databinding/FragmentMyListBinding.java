/*
 * Gives typed access to the views of the fragment_my_list layout: the tab strip and the pager are
 * exposed as final fields, and the view model variable is held here. Every static factory ends in
 * either inflateInternal or bind with this same layout id. The subclass supplies setViewModel and
 * the binding pass, so this class only stores and returns the model.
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
import androidx.viewpager.widget.ViewPager;

import com.norrivan.presentation.R;
import com.norrivan.presentation.myList.MyListContract;
import com.google.android.material.tabs.TabLayout;

public abstract class FragmentMyListBinding extends ViewDataBinding {

  /**
   * Written by the subclass's setViewModel and read back by getViewModel; it stays null until a
   * model is supplied.
   */
  @Bindable protected MyListContract.ViewModel mViewModel;

  @NonNull public final TabLayout myListTabLayout;

  @NonNull public final ViewPager viewPager;

  /**
   * Receives views the subclass has already looked up, so both fields are set once here;
   * _localFieldCount tells the base class how many observable slots the subclass will register.
   */
  protected FragmentMyListBinding(
      final Object _bindingComponent,
      final View _root,
      final int _localFieldCount,
      final TabLayout myListTabLayout,
      final ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.myListTabLayout = myListTabLayout;
    this.viewPager = viewPager;
  }

  public abstract void setViewModel(MyListContract.ViewModel viewModel);

  @Nullable
  public MyListContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentMyListBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Takes the process-wide default component from DataBindingUtil, so this overload differs from
    // the four-argument one only in where the component comes from.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_my_list, root, attachToRoot,
   *     component)
   */
  @NonNull
  @Deprecated
  public static FragmentMyListBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup root,
      boolean attachToRoot,
      @Nullable Object component) {
    // The cast narrows the generic result. When attachToRoot is false, root only supplies layout
    // parameters, and the caller must add the returned root view itself.
    return (FragmentMyListBinding)
        ViewDataBinding.<FragmentMyListBinding>inflateInternal(
            inflater, R.layout.fragment_my_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_my_list, null, false,
   *     component)
   */
  @NonNull
  @Deprecated
  public static FragmentMyListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent, no container layout parameters are applied and the root view comes back
    // detached.
    return (FragmentMyListBinding)
        ViewDataBinding.<FragmentMyListBinding>inflateInternal(
            inflater, R.layout.fragment_my_list, null, false, component);
  }

  @NonNull
  public static FragmentMyListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.bind(view, component)
   */
  @NonNull
  @Deprecated
  public static FragmentMyListBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view tree already inflated from fragment_my_list instead of inflating a new one.
    return (FragmentMyListBinding) bind(component, view, R.layout.fragment_my_list);
  }
}
