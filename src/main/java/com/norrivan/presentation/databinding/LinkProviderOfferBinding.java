/*
 * Declares the binding for the link_provider_offer layout. It holds the image, title and
 * description views and the offers view model variable. Its static factories inflate or bind that
 * layout and return the concrete binding. Setting the view model is left to a subclass, which
 * reacts to it in its own rebind.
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
import com.norrivan.presentation.offers.OffersContract;
import com.google.android.material.imageview.ShapeableImageView;

@SuppressWarnings("unchecked")
public abstract class LinkProviderOfferBinding extends ViewDataBinding {
  @NonNull
  public final ShapeableImageView image;

  @NonNull
  public final TextView linkProviderOfferDescription;

  @NonNull
  public final TextView linkProviderOfferTitle;

  /**
   * Backing field for the view model. The subclass setter writes it, and the getter only reads it
   * without starting a bind.
   */
  @Bindable
  protected OffersContract.ViewModel mOffersViewModel;

  protected LinkProviderOfferBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeableImageView image, TextView linkProviderOfferDescription,
      TextView linkProviderOfferTitle) {
    // _localFieldCount is the number of observable slots the subclass may register.
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.linkProviderOfferDescription = linkProviderOfferDescription;
    this.linkProviderOfferTitle = linkProviderOfferTitle;
  }

  public abstract void setOffersViewModel(@Nullable OffersContract.ViewModel offersViewModel);

  @Nullable
  public OffersContract.ViewModel getOffersViewModel() {
    return mOffersViewModel;
  }

  @NonNull
  public static LinkProviderOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent. When attachToRoot is false, root only
    // supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LinkProviderOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LinkProviderOfferBinding>inflateInternal(inflater, R.layout.link_provider_offer, root, attachToRoot, component);
  }

  @NonNull
  public static LinkProviderOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LinkProviderOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the returned root is not attached and has no layout parameters
    // from a container.
    return ViewDataBinding.<LinkProviderOfferBinding>inflateInternal(inflater, R.layout.link_provider_offer, null, false, component);
  }

  public static LinkProviderOfferBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LinkProviderOfferBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to an already inflated view of the link_provider_offer layout instead of inflating a
    // new one.
    return (LinkProviderOfferBinding)bind(component, view, R.layout.link_provider_offer);
  }
}
