/*
 * Shows or hides the footer's root ConstraintLayout from the handler's showRemoveAllButton
 * ObservableField<Boolean>, and forwards taps on removeAllButton to onRemoveAllClicked. Three
 * dirty bits share one long under synchronized(this): 0x1 when the observed field changes, 0x2
 * when a new handler is set and 0x4 from invalidateAll. executeBindings snapshots and clears them,
 * re-registers the observable in slot 0 so that later changes return through onFieldChange, and
 * recomputes visibility. The click listener is attached only on the invalidateAll pass, and the
 * tap path reads mViewModel at tap time.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.myList.MyListContract;

public class MyListFooterBindingImpl extends MyListFooterBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  // listeners
  @Nullable
  private final android.view.View.OnClickListener mCallback2;

  // dirty flag
  private  long mDirtyFlags = -1L;

  public MyListFooterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 2 covers the root at index 0 and removeAllButton at index 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private MyListFooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 passed up reserves one observed-field slot, which updateRegistration(0, ...) fills
    // with showRemoveAllButton.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Cleared after mapping. The root stays bound as mboundView0, and its visibility controls the
    // whole footer, button included.
    this.mboundView0.setTag(null);
    this.removeAllButton.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is the only bit that reattaches the click listener. The 0x7 mask also includes it,
        // so a full invalidate recomputes visibility too.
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
    // 22 matches the id that setViewModel announces. Other ids are rejected with false and change
    // nothing.
    if (22 == variableId) {
      setViewModel((com.norrivan.presentation.myList.MyListContract.ClickHandler) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable MyListContract.ClickHandler ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Slot 0 holds only the showRemoveAllButton field registered in executeBindings, which is
        // what makes this cast hold.
        return onChangeViewModelShowRemoveAllButton((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelShowRemoveAllButton(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelShowRemoveAllButton, int fieldId) {
    // Only fieldId 0, the whole-object change that ObservableField reports on set, marks bit 0x1
    // and returns true to schedule a rebind. Other ids are ignored.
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // field declarations
    int viewModelShowRemoveAllButtonViewVISIBLEViewGONE = 0;
    androidx.databinding.ObservableField<java.lang.Boolean> viewModelShowRemoveAllButton = null;
    com.norrivan.presentation.myList.MyListContract.ClickHandler viewModel_ = mViewModel;
    boolean viewModelShowRemoveAllButtonGet = false;
    java.lang.Boolean viewModelShowRemoveAllButtonGetBox = null;

    if ((dirtyFlags & 0x7L) != 0) {
      // read viewModel.showRemoveAllButton
      viewModelShowRemoveAllButton = viewModel_ != null ? viewModel_.getShowRemoveAllButton() : null;
      // Registering again on every pass moves the listener when the handler or its field object
      // changes, and detaches it when the field is null.
      updateRegistration(0, viewModelShowRemoveAllButton);


      if ((dirtyFlags & 0x7L) != 0) {
        if (viewModelShowRemoveAllButton != null) {
          // read viewModel.showRemoveAllButton.get()
          viewModelShowRemoveAllButtonGetBox = viewModelShowRemoveAllButton.get();
        }
      // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showRemoveAllButton.get())
      viewModelShowRemoveAllButtonGet = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowRemoveAllButtonGetBox);
      if((dirtyFlags & 0x7L) != 0) {
        if(viewModelShowRemoveAllButtonGet) {
                dirtyFlags |= 0x10L;
        }
        else {
                dirtyFlags |= 0x8L;
        }
      }
      // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showRemoveAllButton.get()) ? VISIBLE : GONE
      viewModelShowRemoveAllButtonViewVISIBLEViewGONE = ((viewModelShowRemoveAllButtonGet) ? (View.VISIBLE) : (View.GONE));
      }
    }
    if ((dirtyFlags & 0x7L) != 0) {

      // A null handler, a null field and a null value all unbox to false, so the footer ends up
      // GONE. For example, a fresh binding with no handler set hides it on the first pass.
      this.mboundView0.setVisibility(viewModelShowRemoveAllButtonViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x4L) != 0) {

      // Attached once per full invalidate. The listener itself does not hold the handler.
      this.removeAllButton.setOnClickListener(mCallback2);
    }
  }
  // callback impls
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // localize variables for thread safety
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel
    com.norrivan.presentation.myList.MyListContract.ClickHandler viewModel = mViewModel;


    // sourceId is never consulted, because the single listener here is created with id 1. With no
    // handler set, the tap does nothing.
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {



      viewModel.onRemoveAllClicked();
    }
  }
}
