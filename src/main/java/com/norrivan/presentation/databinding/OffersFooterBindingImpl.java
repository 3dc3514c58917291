/*
 * Builds the offers footer binding from a three-slot array: slot 0 is the root, slot 1 is the
 * included link_provider_offer binding and slot 2 is the terms TextView. It owns the included
 * binding, so invalidation, pending checks, the lifecycle owner and each binding pass are all
 * forwarded to it. The view model is only stored and no expression reads it, so a pass clears
 * mDirtyFlags and then runs the child's bindings.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.BR;
import com.norrivan.presentation.R;

/**
 * Holds the views of offers_footer and stores its variables; the layout has no expressions, so a
 * binding pass only clears the dirty flag.
 */
public class OffersFooterBindingImpl extends OffersFooterBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // setIncludes(0, ...) places the include directly in the root (slot 0), and it becomes slot 1
    // as a link_provider_offer binding.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0,
        new String[] {"link_provider_offer"},
        new int[] {1},
        new int[] {R.layout.link_provider_offer});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tos_privacy_policy, 2);
  }

  private long mDirtyFlags = -1L;

  public OffersFooterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private OffersFooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.norrivan.presentation.databinding.LinkProviderOfferBinding) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    ((View) bindings[0]).setTag(null);
    // Registers the child as contained, so its rebind requests go through this binding.
    setContainedBinding(this.linkProviderOffer);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    linkProviderOffer.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // A clean parent still reports pending work while the included offer is dirty.
    if (linkProviderOffer.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((com.norrivan.presentation.offers.OffersContract.ViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable com.norrivan.presentation.offers.OffersContract.ViewModel viewModel) {
    // The model is stored without marking anything dirty or requesting a rebind, because nothing
    // in the layout reads it.
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    linkProviderOffer.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    executeBindingsOn(linkProviderOffer);
  }
}
