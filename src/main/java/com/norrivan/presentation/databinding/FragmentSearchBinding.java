/*
 * Gives typed access to the fragment_search layout. It holds seven views: a no-result text, the
 * outer linear layout, a result list, a skeleton list, a search view, a shimmer container and a
 * toolbar. It also keeps the search view model variable. The static factories either inflate that
 * layout through inflateInternal or bind an existing tree with its id, each ending in a cast to
 * this type. Setting the model and any binding pass are left to a subclass through the abstract
 * setViewModel.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.search.SearchContract;
import com.facebook.shimmer.ShimmerFrameLayout;

public abstract class FragmentSearchBinding extends ViewDataBinding {

  /**
   * Filled in only by the subclass's setViewModel; before that, getViewModel returns null.
   */
  @Bindable protected SearchContract.ViewModel mViewModel;

  @NonNull public final TextView noResultText;

  /**
   * The layout's linear container, exposed as a field like the other views so callers can reach it
   * directly.
   */
  @NonNull public final LinearLayout searchActivityLayout;

  @NonNull public final RecyclerView searchItems;

  @NonNull public final RecyclerView searchSkeleton;

  @NonNull public final SearchView searchView;

  @NonNull public final ShimmerFrameLayout shimmerFrameLayout;

  @NonNull public final Toolbar toolbar;

  /**
   * Views arrive already located by the subclass and are stored once. _localFieldCount is passed
   * up so the base class can size its table of observable registrations.
   */
  protected FragmentSearchBinding(
      final Object _bindingComponent,
      final View _root,
      final int _localFieldCount,
      final TextView noResultText,
      final LinearLayout searchActivityLayout,
      final RecyclerView searchItems,
      final RecyclerView searchSkeleton,
      final SearchView searchView,
      final ShimmerFrameLayout shimmerFrameLayout,
      final Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noResultText = noResultText;
    this.searchActivityLayout = searchActivityLayout;
    this.searchItems = searchItems;
    this.searchSkeleton = searchSkeleton;
    this.searchView = searchView;
    this.shimmerFrameLayout = shimmerFrameLayout;
    this.toolbar = toolbar;
  }

  /**
   * Implementations decide whether setting the model also marks state dirty and schedules a
   * rebind.
   */
  public abstract void setViewModel(SearchContract.ViewModel viewModel);

  @Nullable
  public SearchContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSearchBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Adds DataBindingUtil's default component, so the result matches the four-argument overload
    // given that component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_search, root,
   *     attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentSearchBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup root,
      boolean attachToRoot,
      @Nullable Object component) {
    // The cast narrows inflateInternal's generic result. With attachToRoot false, root only
    // contributes layout parameters, and the returned root is not yet inside it.
    return (FragmentSearchBinding)
        ViewDataBinding.<FragmentSearchBinding>inflateInternal(
            inflater, R.layout.fragment_search, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a detached inflation using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_search, null, false,
   *     component)
   */
  @NonNull
  @Deprecated
  public static FragmentSearchBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with false means no container layout parameters are applied; the caller
    // attaches getRoot() where needed.
    return (FragmentSearchBinding)
        ViewDataBinding.<FragmentSearchBinding>inflateInternal(
            inflater, R.layout.fragment_search, null, false, component);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View view) {
    // Binds with the default component to a view tree that already holds this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.bind(view, component)
   */
  @NonNull
  @Deprecated
  public static FragmentSearchBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding.bind with fragment_search, so the given view must be the root
    // of that layout.
    return (FragmentSearchBinding) bind(component, view, R.layout.fragment_search);
  }
}
