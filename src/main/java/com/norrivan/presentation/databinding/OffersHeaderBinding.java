/*
 * Base type for the offers header layout. It exposes no views by name, only the root, and carries
 * the offers view model. The inflate and bind overloads all resolve through ViewDataBinding with
 * R.layout.offers_header. Those without a component argument pass
 * DataBindingUtil.getDefaultComponent().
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
import com.norrivan.presentation.offers.OffersContract;

/**
 * offers_header: the row above the offers, bound to the offers view model.
 */
public abstract class OffersHeaderBinding extends ViewDataBinding {
  /**
   * Set only by the subclass's setViewModel, and null until then.
   */
  @Bindable
  protected OffersContract.ViewModel mViewModel;

  protected OffersHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable OffersContract.ViewModel viewModel);

  @Nullable
  public OffersContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static OffersHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OffersHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the view is added to root; the binding is returned in either case.
    return ViewDataBinding.<OffersHeaderBinding>inflateInternal(inflater, R.layout.offers_header, root, attachToRoot, component);
  }

  @NonNull
  public static OffersHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OffersHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the root's layout attributes are not applied until a caller adds the
    // view.
    return ViewDataBinding.<OffersHeaderBinding>inflateInternal(inflater, R.layout.offers_header, null, false, component);
  }

  public static OffersHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OffersHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The library rejects the call unless view was inflated from offers_header.
    return (OffersHeaderBinding)bind(component, view, R.layout.offers_header);
  }
}
