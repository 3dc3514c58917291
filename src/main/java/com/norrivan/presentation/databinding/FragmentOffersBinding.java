/*
 * Declares the binding for the offers layout. It exposes the offers RecyclerView, the included
 * skeleton binding and a bindable OffersContract.ViewModel whose setter a subclass must supply.
 * Each static inflate and bind overload passes R.layout.fragment_offers to ViewDataBinding; the
 * shorter overloads add the default component.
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
import com.norrivan.presentation.offers.OffersContract;

public abstract class FragmentOffersBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView offers;

  @NonNull
  public final OffersSkeletonBinding skeletonLayout;

  @Bindable
  protected OffersContract.ViewModel mViewModel;

  /**
   * Stores the view references after the base class records the root and the number of observable
   * slots.
   */
  protected FragmentOffersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView offers, OffersSkeletonBinding skeletonLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.offers = offers;
    this.skeletonLayout = skeletonLayout;
  }

  public abstract void setViewModel(@Nullable OffersContract.ViewModel viewModel);

  @Nullable
  public OffersContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater: when true, the inflated layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentOffersBinding>inflateInternal(inflater, R.layout.fragment_offers, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOffersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return ViewDataBinding.<FragmentOffersBinding>inflateInternal(inflater, R.layout.fragment_offers, null, false, component);
  }

  public static FragmentOffersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOffersBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that was already inflated from fragment_offers, and casts the result to this
    // type.
    return (FragmentOffersBinding)bind(component, view, R.layout.fragment_offers);
  }
}
