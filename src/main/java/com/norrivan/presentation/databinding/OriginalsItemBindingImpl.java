/*
 * Binds an originals item from a one-slot array whose root is handed to the base class as layout.
 * The constructor clears that root's tag, registers the binding and schedules a first pass. The
 * item given to setItem is stored for getItem. No expression reads it, so every pass only resets
 * mDirtyFlags.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

/**
 * Holds the views of originals_item and stores its variables; the layout has no expressions, so a
 * binding pass only clears the dirty flag.
 */
public class OriginalsItemBindingImpl extends OriginalsItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  /**
   * All bits stay set until the constructor's invalidateAll leaves only bit 0.
   */
  private long mDirtyFlags = -1L;

  public OriginalsItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private OriginalsItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
    // layout is bindings[0], which is the root, so this clears the root's mapping tag.
    this.layout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  public void setItem(@Nullable com.norrivan.presentation.originals.OriginalsItem item) {
    // The item is stored without setting a dirty bit, so no rebind is scheduled.
    this.mItem = item;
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
  }
}
