/*
 * Binds the queue layout so that two boolean fields of the view model drive two visibilities:
 * showEmptyState controls the empty-state text, and isLoading controls the skeleton list. Setting
 * the model or invalidating requests a rebind. Each pass re-reads whichever field its dirty bits
 * call for, re-registers a listener on it, and applies VISIBLE or GONE. Changes to either field
 * come back through onFieldChange as their own bit, so only the affected view is updated. The
 * queue list and shimmer container are located by id but not touched by any binding here.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.myList.queue.QueueContract;
import com.facebook.shimmer.ShimmerFrameLayout;

public class FragmentQueueBindingImpl extends FragmentQueueBinding {

  @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Id-only views get slots 3 and 4. Slots 1 and 2 come from tags in the layout, and slot 0 is
    // the root.
    sViewsWithIds.put(R.id.queue_list, 3);
    sViewsWithIds.put(R.id.shimmerFrameLayout, 4);
  }

  // views
  @NonNull private final LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentQueueBindingImpl(
      @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // An array length of 5 covers the root plus the four slots listed above.
    this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(
            bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FragmentQueueBindingImpl(
      DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two observable slots: 0 for showEmptyState and 1 for isLoading. Slot 3 feeds queueList and
    // slot 2 feeds queueSkeleton, so the casts follow slot numbers rather than argument order.
    super(
        bindingComponent,
        root,
        2,
        ((TextView) bindings[1]),
        ((RecyclerView) bindings[3]),
        ((RecyclerView) bindings[2]),
        ((ShimmerFrameLayout) bindings[4])
    );
    this.emptyStateText.setTag(null);
    this.mboundView0 = ((LinearLayout) bindings[0]);
    this.mboundView0.setTag(null);
    this.queueSkeleton.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bits: 0x1 showEmptyState changed, 0x2 isLoading changed, 0x4 model replaced, 0x8
      // everything. 0x8 falls inside both the 0xd and 0xe masks, so both views are refreshed.
      mDirtyFlags = 0x8L;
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
    boolean variableSet = true;
    // 22 is the id of the viewModel variable
    if (22 == variableId) {
      // Any object passed under this id must be a QueueContract.ViewModel, or the cast throws.
      setViewModel((QueueContract.ViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable QueueContract.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x4 is in both masks, so a new model refreshes both visibilities and re-registers both
      // listeners.
      mDirtyFlags |= 0x4L;
    }
    // Informs observers of this binding's viewModel property in addition to scheduling the rebind.
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Slot numbers must match the first argument of the updateRegistration calls in
        // executeBindings.
        return onChangeViewModelShowEmptyState(((ObservableField<Boolean>) object), fieldId);
      case 1 :
        return onChangeViewModelIsLoading(((ObservableField<Boolean>) object), fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelShowEmptyState(ObservableField<Boolean> ViewModelShowEmptyState, int fieldId) {
    switch (fieldId) {
      // Only fieldId 0, a whole-value change, counts. Other ids return false and schedule nothing.
      case 0: {
        synchronized(this) {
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
      dirtyFlags = mDirtyFlags;
      // Taking and clearing the flags atomically keeps any change made during the pass for the
      // next pass.
      mDirtyFlags = 0;
    }
		QueueContract.ViewModel ViewModel = mViewModel;
		int viewModelIsLoadingViewVISIBLEViewGONE1 = 0;
		boolean viewModelIsLoadingIsTrue = false;
		androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsLoading = null;
		int viewModelShowEmptyStateViewVISIBLEViewGONE1 = 0;
		androidx.databinding.ObservableField<java.lang.Boolean> viewModelShowEmptyState = null;
		boolean viewModelShowEmptyStateIsTrue = false;

    if ((dirtyFlags & 0xfL) != 0) {

			// 0xd is 0x1, 0x4 and 0x8. Example: a change of isLoading alone sets 0x2; 0x2 & 0xd is
			// 0, so this block and the text update are skipped.
			if ((dirtyFlags & 0xdL) != 0) {
					// With no model the field stays null, the slot-0 listener is dropped, and
					// safeUnbox yields false, which hides the text.
					if (ViewModel != null) {
						// read ViewModel.showEmptyState
						viewModelShowEmptyState = ViewModel.getShowEmptyState();
					}
					updateRegistration(0, viewModelShowEmptyState);
					// read ViewModel.showEmptyState.get(), null counts as false
					viewModelShowEmptyStateIsTrue = ViewDataBinding.safeUnbox(viewModelShowEmptyState != null ? viewModelShowEmptyState.get() : null);
					if(viewModelShowEmptyStateIsTrue) {
							dirtyFlags |= 0x80L;
					}
					else {
							dirtyFlags |= 0x40L;
					}

					// read ViewModel.showEmptyState.get() ? View.VISIBLE : View.GONE
					viewModelShowEmptyStateViewVISIBLEViewGONE1 = ((viewModelShowEmptyStateIsTrue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
				}

			// 0xe is 0x2, 0x4 and 0x8, so a showEmptyState change alone (0x1) leaves the
			// skeleton's visibility as it was.
			if ((dirtyFlags & 0xeL) != 0) {
					if (ViewModel != null) {
						// read ViewModel.isLoading
						viewModelIsLoading = ViewModel.isLoading();
					}
					// Registering the current field, or null, replaces whatever field slot 1
					// watched before.
					updateRegistration(1, viewModelIsLoading);
					// read ViewModel.isLoading.get(), null counts as false
					viewModelIsLoadingIsTrue = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.get() : null);
					if(viewModelIsLoadingIsTrue) {
							dirtyFlags |= 0x20L;
					}
					else {
							dirtyFlags |= 0x10L;
					}

					// read ViewModel.isLoading.get() ? View.VISIBLE : View.GONE
					viewModelIsLoadingViewVISIBLEViewGONE1 = ((viewModelIsLoadingIsTrue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
				}
		}
    if ((dirtyFlags & 0xdL) != 0) {
      // Example: showEmptyState true gives VISIBLE; false or null gives GONE.
      this.emptyStateText.setVisibility(viewModelShowEmptyStateViewVISIBLEViewGONE1);
    }
    if ((dirtyFlags & 0xeL) != 0) {
      // The skeleton list is VISIBLE only while isLoading is true, and GONE otherwise, including
      // when there is no model.
      this.queueSkeleton.setVisibility(viewModelIsLoadingViewVISIBLEViewGONE1);
    }
  }
}
