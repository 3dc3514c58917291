/*
 * Maps the footer's two views from the root and attaches one click listener to the remove-all
 * button. On click it calls deleteAll on the current view model, if one is set. A 64-bit dirty
 * mask, guarded by a lock on this object, records pending work. invalidateAll sets bit 0x2, which
 * executeBindings turns into attaching the listener. setViewModel sets bit 0x1, which
 * executeBindings does not act on, because the click handler reads mViewModel only when a click
 * arrives.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DownloadsFooterBindingImpl extends DownloadsFooterBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  // listeners
  private final android.view.View.OnClickListener mCallback57;

  public DownloadsFooterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings collects two views: index 0 is the root ConstraintLayout and index 1 is the
    // button.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private DownloadsFooterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.removeAllButton.setTag(null);
    // Both mapped views have their tags cleared before setRootTag ties the root to this binding.
    setRootTag(root);
    // listeners
    mCallback57 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
    // Replaces the all-ones initial mask with 0x2, so the first executeBindings attaches the click
    // listener.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only id 22 is accepted, the same id setViewModel reports through notifyPropertyChanged; any
    // other id returns false and changes nothing.
    if (22 == variableId) {
      setViewModel((com.norrivan.presentation.myList.download.DownloadContract.ViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable com.norrivan.presentation.myList.download.DownloadContract.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Reading and clearing the mask in one locked step means a setter that runs during binding
      // leaves its bit for the next pass.
      mDirtyFlags = 0;
    }
    com.norrivan.presentation.myList.download.DownloadContract.ViewModel viewModel = mViewModel;

    if ((dirtyFlags & 0x2L) != 0) {
        this.removeAllButton.setOnClickListener(mCallback57);
    }
  }

  // callback impls
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // localize variables for thread safety
    com.norrivan.presentation.myList.download.DownloadContract.ViewModel viewModel = mViewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;



    viewModelJavaLangObjectNull = (viewModel) != (null);
    // A click before any view model is set, or after it is set to null, does nothing.
    if (viewModelJavaLangObjectNull) {


      viewModel.deleteAll();
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
