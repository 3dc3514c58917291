/*
 * Declares the binding for the offer_item layout. It exposes the image view and two variables, one
 * offer item and the shared offers view model, plus static factories that inflate or bind the
 * layout. Setting either variable is left to a subclass.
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

import com.norrivan.presentation.R;
import com.norrivan.presentation.offers.OfferItemViewModel;
import com.norrivan.presentation.offers.OffersContract;
import com.google.android.material.imageview.ShapeableImageView;

@SuppressWarnings("unchecked")
public abstract class OfferItemBinding extends ViewDataBinding {
  @NonNull
  public final ShapeableImageView image;

  /**
   * The item this row shows. The subclass reads it when binding and when the row is clicked.
   */
  @Bindable
  protected OfferItemViewModel mOffer;

  /**
   * The screen's view model, which the subclass uses to report the row's selection.
   */
  @Bindable
  protected OffersContract.ViewModel mViewModel;

  protected OfferItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeableImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
  }

  public abstract void setOffer(@Nullable OfferItemViewModel offer);

  @Nullable
  public OfferItemViewModel getOffer() {
    return mOffer;
  }

  public abstract void setViewModel(@Nullable OffersContract.ViewModel viewModel);

  @Nullable
  public OffersContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static OfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default DataBindingComponent. With attachToRoot false, root only lends layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<OfferItemBinding>inflateInternal(inflater, R.layout.offer_item, root, attachToRoot, component);
  }

  @NonNull
  public static OfferItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root gets no container layout parameters and stays detached.
    return ViewDataBinding.<OfferItemBinding>inflateInternal(inflater, R.layout.offer_item, null, false, component);
  }

  public static OfferItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OfferItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an existing offer_item view instead of inflating one.
    return (OfferItemBinding)bind(component, view, R.layout.offer_item);
  }
}
