/*
 * Keeps the title TextView in step with the collectionTitle StateFlow of the activity_collection
 * view model. Setting a view model, or a new flow value, raises a bit in mDirtyFlags and requests
 * a rebind. executeBindings then takes and clears those bits under the object lock. It re-reads
 * the flow, re-registers it as observed field 0 and writes the flow's value to the title.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;

import com.norrivan.presentation.R;

import kotlinx.coroutines.flow.StateFlow;

public class ActivityCollectionBindingImpl extends ActivityCollectionBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views with ids sit at fixed slots of the bindings array: the toolbar at 2 and the list at 3.
    // Slots 0 and 1, the root and the title, are found by tag.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.collection_toolbar, 2);
    sViewsWithIds.put(R.id.collection, 3);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ActivityCollectionBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ActivityCollectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (androidx.appcompat.widget.Toolbar) bindings[2]
        );
    this.collectionTitle.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks everything dirty, so the first rebind sets the title even before any view model
    // arrives.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is the catch-all bit in the flag mapping. Any bit inside the 0x7 mask causes a full
        // refresh of the title.
        mDirtyFlags = 0x4L;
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
    // Id 5 is the id passed to notifyPropertyChanged in setViewModel; any other id is reported as
    // not set.
    if (5 == variableId) {
      setViewModel((com.norrivan.presentation.collection.CollectionContract.ViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.norrivan.presentation.collection.CollectionContract.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0: {
        // Local field 0 is the collectionTitle flow that executeBindings registers. Only fieldId 0
        // then raises bit 0x1.
        return onChangeViewModelCollectionTitle((kotlinx.coroutines.flow.StateFlow<java.lang.String>) object, fieldId);
      }
    }
    return false;
  }
  private boolean onChangeViewModelCollectionTitle(StateFlow<String> ViewModelCollectionTitle, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Flags are read and zeroed together. A change that arrives during the rebind therefore sets
      // fresh bits and requests another pass, so it is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String javaLangStringEmptyViewModelCollectionTitle = null;
    com.norrivan.presentation.collection.CollectionContract.ViewModel viewModel = mViewModel;
    kotlinx.coroutines.flow.StateFlow<java.lang.String> ViewModelCollectionTitle = null;

    if ((dirtyFlags & 0x7L) != 0) {


        if (viewModel != null) {
          // read ViewModel.collectionTitle
          ViewModelCollectionTitle = viewModel.getCollectionTitle();
        }
        // Registering again on every pass points observation at whichever flow the current view
        // model returns.
        ViewDataBindingKtx.updateStateFlowRegistration(this, 0, ViewModelCollectionTitle);


        if (ViewModelCollectionTitle != null) {
          // read ViewModel.collectionTitle.getValue()
          javaLangStringEmptyViewModelCollectionTitle = ViewModelCollectionTitle.getValue();
        }
    }
    // Example: after setViewModel only 0x2 is set, and 0x2 & 0x7 is nonzero, so the title is read
    // and written. A null view model leaves both the flow and the text null.
    if ((dirtyFlags & 0x7L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.collectionTitle, javaLangStringEmptyViewModelCollectionTitle);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.collectionTitle
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): null
  flag mapping end*/
}
