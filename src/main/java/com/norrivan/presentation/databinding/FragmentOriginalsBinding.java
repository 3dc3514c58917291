/*
 * Gives typed access to the fragment_originals layout. It exposes the list view and the binding of
 * an included skeleton layout, and it holds the view model variable. All six static factories
 * resolve to inflateInternal or bind with this layout id. The subclass implements setViewModel and
 * the binding pass that switches between the two views.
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
import com.norrivan.presentation.originals.OriginalsContract;

public abstract class FragmentOriginalsBinding extends ViewDataBinding {

  /**
   * Assigned only through the subclass's setViewModel; null until then, which is why getViewModel
   * is nullable.
   */
  @Bindable protected OriginalsContract.ViewModel mViewModel;

  @NonNull public final RecyclerView originals;

  /**
   * A nested binding rather than a view: the included layout's views are reached through it, and
   * its root is what gets shown or hidden.
   */
  @NonNull public final OriginalsSkeletonBinding skeletonLayout;

  /**
   * Fields are filled once from views and bindings the subclass has already located;
   * _localFieldCount sizes the base class's table of observable registrations.
   */
  protected FragmentOriginalsBinding(
      final Object _bindingComponent,
      final View _root,
      final int _localFieldCount,
      final RecyclerView originals,
      final OriginalsSkeletonBinding skeletonLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.originals = originals;
    this.skeletonLayout = skeletonLayout;
  }

  public abstract void setViewModel(OriginalsContract.ViewModel viewModel);

  @Nullable
  public OriginalsContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentOriginalsBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so it behaves like the four-argument overload with
    // that component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_originals, root,
   *     attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentOriginalsBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup root,
      boolean attachToRoot,
      @Nullable Object component) {
    // The cast narrows the generic return. If attachToRoot is false, the result's root is not yet
    // inside root.
    return (FragmentOriginalsBinding)
        ViewDataBinding.<FragmentOriginalsBinding>inflateInternal(
            inflater, R.layout.fragment_originals, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOriginalsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_originals, null, false,
   *     component)
   */
  @NonNull
  @Deprecated
  public static FragmentOriginalsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attach: the layout is inflated on its own, and the caller places getRoot()
    // itself.
    return (FragmentOriginalsBinding)
        ViewDataBinding.<FragmentOriginalsBinding>inflateInternal(
            inflater, R.layout.fragment_originals, null, false, component);
  }

  @NonNull
  public static FragmentOriginalsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.bind(view, component)
   */
  @NonNull
  @Deprecated
  public static FragmentOriginalsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to an existing fragment_originals view tree instead of inflating a new one.
    return (FragmentOriginalsBinding) bind(component, view, R.layout.fragment_originals);
  }
}
