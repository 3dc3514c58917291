/*
 * Concrete binding for the my-list layout. It locates the root and the two id-bearing views but
 * binds no expressions, so executeBindings only clears the dirty state. The view model is kept for
 * getViewModel. The dirty flag exists so that hasPendingBindings reports true until the first pass
 * after construction or after invalidateAll.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.norrivan.presentation.R;
import com.norrivan.presentation.myList.MyListContract;
import com.google.android.material.tabs.TabLayout;

public class FragmentMyListBindingImpl extends FragmentMyListBinding {

  @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps view ids to slots in the array that mapBindings fills. The slot numbers must match the
    // casts in the private constructor, with slot 0 kept for the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.myListTabLayout, 1);
    sViewsWithIds.put(R.id.viewPager, 2);
  }

  // views
  @NonNull private final LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentMyListBindingImpl(
      @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 3 is the array length: the root plus the two views listed in sViewsWithIds.
    this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(
            bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentMyListBindingImpl(
      DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observable slots, because no expression in this layout listens to an observable field.
    super(
        bindingComponent,
        root,
        0,
        ((TabLayout) bindings[1]),
        ((ViewPager) bindings[2])
    );
    this.mboundView0 = ((LinearLayout) bindings[0]);
    this.mboundView0.setTag(null);
    // Tags the root with this binding so that a later lookup or bind on the same view returns this
    // instance.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x2 is the only flag this layout uses; any nonzero value keeps hasPendingBindings true
      // until executeBindings resets it.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for an unknown id so a generic caller can tell that the variable does not
    // belong to this layout.
    boolean variableSet = true;
    // 22 is the id of the viewModel variable
    if (22 == variableId) {
      setViewModel((MyListContract.ViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable MyListContract.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Nothing is bound, so the pass reduces to clearing the flags under the same lock the
      // readers use.
      mDirtyFlags = 0;
    }
  }
}
