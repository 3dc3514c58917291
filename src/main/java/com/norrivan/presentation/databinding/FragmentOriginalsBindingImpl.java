/*
 * Binds the originals layout so that a loading flag from the view model switches between an
 * included skeleton placeholder and the real list. Setting the model or invalidating marks dirty
 * bits and requests a rebind. executeBindings then reads the model's isLoading field, registers a
 * listener on it in slot 1 so later changes come back through onFieldChange, and gives the two
 * views opposite visibilities. The included skeleton binding is driven alongside through
 * invalidation, pending checks, the lifecycle owner and each binding pass.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.originals.OriginalsContract;

public class FragmentOriginalsBindingImpl extends FragmentOriginalsBinding {

  @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable private static final SparseIntArray sViewsWithIds;

  static {
    // One include under root slot 0: the originals_skeleton layout, whose binding lands in
    // bindings[2]. The array size of 3 covers the root, the list and the include.
    sIncludes = new IncludedLayouts(3);
    sIncludes.setIncludes(0, new String[] {"originals_skeleton"},
        new int[] {2}, new int[] {R.layout.originals_skeleton});
    sViewsWithIds = null;
  }

  // views
  @NonNull private final LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentOriginalsBindingImpl(
      @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(
            bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentOriginalsBindingImpl(
      DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two observable slots: 0 for the skeleton binding and 1 for isLoading, matching the cases in
    // onFieldChange.
    super(
        bindingComponent,
        root,
        2,
        ((RecyclerView) bindings[1]),
        ((OriginalsSkeletonBinding) bindings[2])
    );
    this.mboundView0 = ((LinearLayout) bindings[0]);
    this.mboundView0.setTag(null);
    this.originals.setTag(null);
    // Makes the skeleton a child of this binding, so its work runs inside this binding's pass.
    setContainedBinding(this.skeletonLayout);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit meanings: 0x1 skeleton changed, 0x2 isLoading changed, 0x4 view model replaced, 0x8
      // full invalidation. Setting 0x8 guarantees the 0xe mask in executeBindings matches.
      mDirtyFlags = 0x8L;
    }
    // The included binding keeps its own dirty state, so it has to be invalidated explicitly as
    // well.
    skeletonLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the skeleton counts as pending here, because this binding's pass is what
    // runs it.
    if (skeletonLayout.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // 22 is the id of the viewModel variable
    if (22 == variableId) {
      setViewModel((OriginalsContract.ViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable OriginalsContract.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x4 lies inside the 0xe mask, so the next pass re-reads isLoading from the new model
      // and moves the slot-1 listener onto that field.
      mDirtyFlags |= 0x4L;
    }
    // Notifies observers of this binding's own viewModel property, separately from the rebind
    // request.
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwarded so the skeleton observes with the same lifecycle owner as this binding.
    skeletonLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeSkeletonLayout(((OriginalsSkeletonBinding) object), fieldId);
      case 1 :
        return onChangeViewModelIsLoading(((ObservableField<Boolean>) object), fieldId);
    }
    return false;
  }
  private boolean onChangeSkeletonLayout(OriginalsSkeletonBinding SkeletonLayout, int fieldId) {
    switch (fieldId) {
      // fieldId 0 means the whole object changed. Other ids return false, so no rebind is
      // scheduled.
      case 0: {
        synchronized(this) {
          // 0x1 is outside the 0xe mask, so a skeleton change leads only to the executeBindingsOn
          // call at the end of the pass.
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }
  private boolean onChangeViewModelIsLoading(ObservableField<Boolean> ViewModelIsLoading, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          // Returning true after setting 0x2 tells the base class to schedule a rebind that
          // re-reads the loading value.
          mDirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Copying and clearing under the lock means a flag set during the pass survives for the next
      // one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
		OriginalsContract.ViewModel ViewModel = mViewModel;
		int viewModelIsLoadingViewVISIBLEViewGONE = 0;
		int viewModelIsLoadingViewGONEViewVISIBLE = 0;
		boolean viewModelIsLoadingIsTrue = false;
		androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsLoading = null;

    if ((dirtyFlags & 0xeL) != 0) {

			// A null model leaves viewModelIsLoading null: nothing is registered in slot 1, and
			// the value reads as not loading.
			if (ViewModel != null) {
					// read ViewModel.isLoading
					viewModelIsLoading = ViewModel.isLoading();
				}
			// Re-registering on each matching pass moves the listener from an old model's field to
			// the current one; passing null drops it.
			updateRegistration(1, viewModelIsLoading);
			// read ViewModel.isLoading.get(), null counts as false
			viewModelIsLoadingIsTrue = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.get() : null);
			if((dirtyFlags & 0xeL) != 0) {
				if(viewModelIsLoadingIsTrue) {
						dirtyFlags |= 0x20L;
						dirtyFlags |= 0x80L;
				}
				else {
						dirtyFlags |= 0x10L;
						dirtyFlags |= 0x40L;
				}
			}

					// read ViewModel.isLoading.get() ? View.VISIBLE : View.GONE
					viewModelIsLoadingViewVISIBLEViewGONE = ((viewModelIsLoadingIsTrue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
					// read ViewModel.isLoading.get() ? View.GONE : View.VISIBLE
					viewModelIsLoadingViewGONEViewVISIBLE = ((viewModelIsLoadingIsTrue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
		}
    if ((dirtyFlags & 0xeL) != 0) {
      // Example: isLoading true gives the list GONE and the skeleton VISIBLE; false or null gives
      // the reverse, so exactly one of the two is shown.
      this.originals.setVisibility(viewModelIsLoadingViewGONEViewVISIBLE);
      this.skeletonLayout.getRoot().setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
    }
    // Runs the skeleton's pending bindings on every pass, even when only bit 0x1 was set.
    ViewDataBinding.executeBindingsOn(skeletonLayout);
  }
}
