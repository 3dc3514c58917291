/*
 * Data-binding base for fragment_history. It holds the four views the history screen uses and the
 * bindable HistoryContract.ViewModel, while a subclass supplies setViewModel and the binding
 * itself. Every static factory ends in ViewDataBinding.inflateInternal or the inherited bind, with
 * fragment_history as the layout. The overloads without a component argument pass
 * DataBindingUtil's default component. A caller inflates or binds first, then sets the view model
 * so the layout's expressions have data.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.myList.history.HistoryContract;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Typed access to the views of R.layout.fragment_history. The concrete subclass supplies
 * setViewModel and the binding pass.
 */
public abstract class FragmentHistoryBinding extends ViewDataBinding {

  /**
   * Protected so the subclass setter can write it. getViewModel returns null until a view model is
   * set.
   */
  @Bindable protected HistoryContract.ViewModel mViewModel;

  /**
   * Four views are exposed: an empty-state TextView, the history RecyclerView, a second
   * RecyclerView named myListSkeleton, and a ShimmerFrameLayout.
   */
  @NonNull public final TextView emptyStateText;

  @NonNull public final RecyclerView historyList;

  @NonNull public final RecyclerView myListSkeleton;

  @NonNull public final ShimmerFrameLayout shimmerFrameLayout;

  /**
   * The local field count sets the observable slots the base class tracks. All four views are
   * assigned once from the inflated tree.
   */
  protected FragmentHistoryBinding(
      final Object _bindingComponent,
      final View _root,
      final int _localFieldCount,
      final TextView emptyStateText,
      final RecyclerView historyList,
      final RecyclerView myListSkeleton,
      final ShimmerFrameLayout shimmerFrameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyStateText = emptyStateText;
    this.historyList = historyList;
    this.myListSkeleton = myListSkeleton;
    this.shimmerFrameLayout = shimmerFrameLayout;
  }

  public abstract void setViewModel(HistoryContract.ViewModel viewModel);

  @Nullable
  public HistoryContract.ViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default component. A null root gives no parent layout params, and attachToRoot true
   * adds the view to root.
   */
  @NonNull
  public static FragmentHistoryBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the deprecated four-argument overload with the default component, so every
    // inflation that takes a parent goes through one path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_history, root, attachToRoot,
   *     component)
   */
  @NonNull
  @Deprecated
  public static FragmentHistoryBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup root,
      boolean attachToRoot,
      @Nullable Object component) {
    // The object returned is whatever binding the component maps fragment_history to, seen here as
    // this abstract type.
    return (FragmentHistoryBinding)
        ViewDataBinding.<FragmentHistoryBinding>inflateInternal(
            inflater, R.layout.fragment_history, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the returned root is detached.
   */
  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload, which passes a null root and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_history, null, false,
   *     component)
   */
  @NonNull
  @Deprecated
  public static FragmentHistoryBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // The root and attach arguments are fixed as null and false, so only the component varies.
    return (FragmentHistoryBinding)
        ViewDataBinding.<FragmentHistoryBinding>inflateInternal(
            inflater, R.layout.fragment_history, null, false, component);
  }

  /**
   * The view must be the root of an inflated R.layout.fragment_history.
   */
  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View view) {
    // Uses the default component, like the inflate overloads that take no component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.bind(view, component)
   */
  @NonNull
  @Deprecated
  public static FragmentHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves through ViewDataBinding's static bind, with fragment_history as the expected
    // layout.
    return (FragmentHistoryBinding) bind(component, view, R.layout.fragment_history);
  }
}
