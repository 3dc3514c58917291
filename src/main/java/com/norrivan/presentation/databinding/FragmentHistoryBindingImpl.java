/*
 * Keeps the history screen's empty-state text and loading skeleton in step with two observable
 * booleans on a HistoryContract.ViewModel. setViewModel and the field-change callbacks only set
 * bits in mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits
 * under the lock, re-reads just the affected booleans and sets view visibility. The bits are 0x1
 * for an empty-state field change, 0x2 for a loading field change, 0x4 for a new view model and
 * 0x8 for a full invalidation.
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
import com.norrivan.presentation.myList.history.HistoryContract;
import com.facebook.shimmer.ShimmerFrameLayout;

public class FragmentHistoryBindingImpl extends FragmentHistoryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views are located by id rather than by binding tag; each value is the slot the
        // view takes in the array built by mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.history_list, 3);
        sViewsWithIds.put(R.id.shimmerFrameLayout, 4);
    }
    @NonNull
    private final LinearLayout rootLayout;

    public FragmentHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a five-slot array: slot 0 is the root,
        // slots 1 and 2 are views carrying binding tags, and slots 3 and 4 come from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local observable fields this binding tracks: 0 for showEmptyState
        // and 1 for isLoading, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (TextView) bindings[1]
            , (RecyclerView) bindings[3]
            , (RecyclerView) bindings[2]
            , (ShimmerFrameLayout) bindings[4]
            );
        // The tags that mapBindings used to find these views are cleared once the views are held
        // in fields.
        this.emptyStateText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.myListSkeleton.setTag(null);
        setRootTag(root);
        // Sets only bit 0x8, which falls inside both the 0xd and 0xe masks, so the first pass
        // computes both visibilities even with no view model set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, because 0x8 already selects every branch of
                // executeBindings and earlier bits would add nothing.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 22 is the only id this binding accepts; any other id leaves the binding untouched and
        // returns false, so the caller knows nothing was set.
        if (22 == variableId) {
            setViewModel((HistoryContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable HistoryContract.ViewModel ViewModel) {

        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 lies in both masks, so a new view model re-reads and re-registers both
            // observable fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShowEmptyState((ObservableField<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoading((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelShowEmptyState(ObservableField<Boolean> ViewModelShowEmptyState, int fieldId) {
        // Only field id 0 is treated as a change; other ids return false and mark nothing dirty.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeViewModelIsLoading(ObservableField<Boolean> ViewModelIsLoading, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and reset happen under the lock, so a change arriving while the views
            // are updated sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelShowEmptyStateVisibility = 0;
        int viewModelIsLoadingVisibility = 0;
        HistoryContract.ViewModel ViewModel = mViewModel;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyStateGet = false;
        Boolean viewModelShowEmptyStateGet = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingGet = false;
        Boolean viewModelIsLoadingGet = null;
        ObservableField<Boolean> ViewModelShowEmptyState = null;
        ObservableField<Boolean> ViewModelIsLoading = null;

        if ((dirtyFlags & 0xfL) != 0) {
            // Mask 0xd is bits 0x1, 0x4 and 0x8. For example, an isLoading change sets only 0x2:
            // 0x2 & 0xd is 0, so this block is skipped, while 0x2 & 0xe is 0x2, so only
            // myListSkeleton is updated.
            if ((dirtyFlags & 0xdL) != 0) {
                    if (ViewModel != null) {
                        // read ViewModel.showEmptyState
                        ViewModelShowEmptyState = ViewModel.getShowEmptyState();
                    }
                    // Called even with null so that the listener follows the current field, and a
                    // replaced or removed view model no longer drives this binding.
                    updateRegistration(0, ViewModelShowEmptyState);

                    if (ViewModelShowEmptyState != null) {
                        // read ViewModel.showEmptyState.get()
                        viewModelShowEmptyStateGet = ViewModelShowEmptyState.get();
                    }

                // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.showEmptyState.get())
                androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyStateGet = ViewDataBinding.safeUnbox(viewModelShowEmptyStateGet);
                if ((dirtyFlags & 0xdL) != 0) {
                    if (androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyStateGet) {
                        dirtyFlags |= 0x80L;
                    }
                    else {
                        dirtyFlags |= 0x40L;
                    }
                }
                // safeUnbox turns a null Boolean into false, so a missing view model or field
                // value hides the text with GONE instead of throwing.
                viewModelShowEmptyStateVisibility = androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyStateGet ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0xeL) != 0) {
                    if (ViewModel != null) {
                        // read ViewModel.isLoading
                        ViewModelIsLoading = ViewModel.isLoading();
                    }
                    // Slot 1 is the isLoading listener, whose changes arrive through onFieldChange
                    // case 1.
                    updateRegistration(1, ViewModelIsLoading);

                    if (ViewModelIsLoading != null) {
                        // read ViewModel.isLoading.get()
                        viewModelIsLoadingGet = ViewModelIsLoading.get();
                    }

                // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.isLoading.get())
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingGet = ViewDataBinding.safeUnbox(viewModelIsLoadingGet);
                if ((dirtyFlags & 0xeL) != 0) {
                    if (androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingGet) {
                        dirtyFlags |= 0x20L;
                    }
                    else {
                        dirtyFlags |= 0x10L;
                    }
                }
                // A true value shows the skeleton; false or null hides it with GONE, which also
                // frees its layout space.
                viewModelIsLoadingVisibility = androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingGet ? View.VISIBLE : View.GONE;
            }
        }
        // Views are touched only when their inputs may have changed, so an empty-state change
        // leaves the skeleton's visibility as it is.
        if ((dirtyFlags & 0xdL) != 0) {
                this.emptyStateText.setVisibility(viewModelShowEmptyStateVisibility);
        }
        if ((dirtyFlags & 0xeL) != 0) {
                this.myListSkeleton.setVisibility(viewModelIsLoadingVisibility);
        }
    }
    /**
     * Starts with every bit set; the field initializer runs before the constructor body, whose
     * invalidateAll call then narrows it to 0x8.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
