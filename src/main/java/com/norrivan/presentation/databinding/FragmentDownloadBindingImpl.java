/*
 * Connects the download layout to its binding without any binding expressions: the two child views
 * are found by id, the view model is only stored, and each binding pass just clears the dirty
 * flags. No fields are observed, so onFieldChange reports no change for any input, and storing a
 * view model marks no flags.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.myList.download.DownloadContract;

public class FragmentDownloadBindingImpl extends FragmentDownloadBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps views that carry no binding tag to their slots, downloads_list to 1 and
    // empty_state_text to 2, matching the indexes the constructor reads.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.downloads_list, 1);
    sViewsWithIds.put(R.id.empty_state_text, 2);
  }

  @NonNull
  private final ConstraintLayout mboundView0;

  public FragmentDownloadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 slots: the root ConstraintLayout at 0 and the two child views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentDownloadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observable slots, since nothing in this layout is listened to.
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[1]
        , (TextView) bindings[2]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {

    synchronized (this) {
        // 0x2 is the only flag this binding sets; it keeps hasPendingBindings true until the first
        // pass runs.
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 22 is the viewModel variable id; any other id returns false.
    if (22 == variableId) {
      setViewModel((DownloadContract.ViewModel) variable);
      return true;
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable DownloadContract.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is ever registered, so there is no field change to handle.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flags is the whole pass; afterwards hasPendingBindings returns false.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
