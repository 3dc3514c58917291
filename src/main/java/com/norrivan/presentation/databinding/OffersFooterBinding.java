/*
 * Base type for the offers footer layout. It exposes the included link-provider offer binding and
 * the terms and privacy TextView, and it holds the offers view model that the implementation
 * stores. Every inflate and bind overload ends in ViewDataBinding with R.layout.offers_footer, so
 * all of them yield the same concrete binding. The short overloads only fill in
 * DataBindingUtil.getDefaultComponent().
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
import com.norrivan.presentation.R;
import com.norrivan.presentation.databinding.LinkProviderOfferBinding;
import com.norrivan.presentation.offers.OffersContract;

/**
 * offers_footer: the link-provider offer and the terms and privacy text below the offers.
 */
public abstract class OffersFooterBinding extends ViewDataBinding {
  @NonNull
  public final LinkProviderOfferBinding linkProviderOffer;

  @NonNull
  public final TextView tosPrivacyPolicy;

  /**
   * Written only through setViewModel in the subclass; getViewModel returns it unchanged and gives
   * null until it is set.
   */
  @Bindable
  protected OffersContract.ViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the subclass watches; the implementation
   * passes 0.
   */
  protected OffersFooterBinding(Object _bindingComponent, View _root, int _localFieldCount, LinkProviderOfferBinding linkProviderOffer, TextView tosPrivacyPolicy) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linkProviderOffer = linkProviderOffer;
    this.tosPrivacyPolicy = tosPrivacyPolicy;
  }

  public abstract void setViewModel(@Nullable OffersContract.ViewModel viewModel);

  @Nullable
  public OffersContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static OffersFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OffersFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // view itself.
    return ViewDataBinding.<OffersFooterBinding>inflateInternal(inflater, R.layout.offers_footer, root, attachToRoot, component);
  }

  @NonNull
  public static OffersFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OffersFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the view is inflated detached and its root layout attributes are not
    // turned into layout parameters.
    return ViewDataBinding.<OffersFooterBinding>inflateInternal(inflater, R.layout.offers_footer, null, false, component);
  }

  public static OffersFooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OffersFooterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view was inflated from offers_footer; the library rejects any other
    // view.
    return (OffersFooterBinding)bind(component, view, R.layout.offers_footer);
  }
}
