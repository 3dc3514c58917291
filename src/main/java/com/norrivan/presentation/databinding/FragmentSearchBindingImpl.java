/*
 * Binds the search screen's views to a SearchContract.ViewModel so that two of its observable
 * booleans drive visibility: showNoResultState shows or hides noResultText, and isLoading swaps
 * searchItems against searchSkeleton. Changes reach the views through a bit mask. setViewModel,
 * invalidateAll and the field-change callbacks set bits in mDirtyFlags under the object lock and
 * request a rebind. executeBindings later reads and clears that mask and touches only the views
 * whose bits are set. The ViewModel must be set through setViewModel or setVariable, because
 * executeBindings reads only the stored field.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public class FragmentSearchBindingImpl extends FragmentSearchBinding  {

    /**
     * There are no included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array: the toolbar, search view and shimmer layout
     * take slots 4 to 6. Slots 0 to 3 hold the views the constructor later untags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.search_view, 5);
        sViewsWithIds.put(R.id.shimmerFrameLayout, 6);
    }

    public FragmentSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 sizes the bindings array so it can hold slots 0 through 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots this binding may watch, matching registrations 0
        // and 1 in executeBindings. Each cast picks the slot that holds that view, in the order
        // the superclass constructor expects.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.appcompat.widget.SearchView) bindings[5]
            , (com.facebook.shimmer.ShimmerFrameLayout) bindings[6]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            );
        // The tags were only needed to locate these views during mapBindings; once the fields hold
        // the views, the tags are cleared.
        this.noResultText.setTag(null);
        this.searchActivityLayout.setTag(null);
        this.searchItems.setTag(null);
        this.searchSkeleton.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings applies every visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies in both masks tested in executeBindings (0xd and 0xe), so every view
                // update runs. Plain assignment can replace the other bits because 0x8 already
                // covers them.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any bit left in the mask means executeBindings has not yet consumed a change.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes id 22, the same id that setViewModel announces, to setViewModel. Any other id returns
     * false, so the caller knows this layout has no such variable.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (22 == variableId) {
            setViewModel((com.norrivan.presentation.search.SearchContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.norrivan.presentation.search.SearchContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in both masks, so a new ViewModel makes the next pass re-read both
            // observables and re-register listeners on them.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the slot passed to updateRegistration: 0 for showNoResultState and
        // 1 for isLoading.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShowNoResultState((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoading((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelShowNoResultState(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelShowNoResultState, int fieldId) {
        // fieldId 0 is what an ObservableField reports when its value is set. Any other id leaves
        // the mask unchanged and returns false, so no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so a change arriving during this pass
        // sets fresh bits and is handled by a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelShowNoResultStateViewVISIBLEViewGONE = 0;
        java.lang.Boolean viewModelShowNoResultStateGetValue = null;
        boolean viewModelShowNoResultStateSafeUnbox = false;
        boolean viewModelIsLoadingSafeUnboxViewModelIsLo = false;
        int searchItemsViewGONESearchItemsViewVISIBLE = 0;
        int searchSkeletonViewGONESearchSkeletonVisible = 0;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelShowNoResultState = null;
        com.norrivan.presentation.search.SearchContract.ViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsLoading = null;
        java.lang.Boolean viewModelIsLoadingGetValue = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // Mask 0xd is bits 0x1, 0x4 and 0x8: a showNoResultState change, a new ViewModel or a
            // full invalidation. An isLoading change alone (0x2) skips this block.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showNoResultState
                        viewModelShowNoResultState = viewModel.getShowNoResultState();
                    }
                    // This runs even when the field is null, so slot 0's listener moves to the
                    // current observable, or is dropped when there is no ViewModel.
                    updateRegistration(0, viewModelShowNoResultState);


                    if (viewModelShowNoResultState != null) {
                        // read viewModel.showNoResultState.get()
                        viewModelShowNoResultStateGetValue = viewModelShowNoResultState.get();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showNoResultState.get())
                    viewModelShowNoResultStateSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowNoResultStateGetValue);
                if((dirtyFlags & 0xdL) != 0) {
                    if(viewModelShowNoResultStateSafeUnbox) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showNoResultState.get()) ? View.VISIBLE : View.GONE
                viewModelShowNoResultStateViewVISIBLEViewGONE = ((viewModelShowNoResultStateSafeUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // Example: setting isLoading to true fires slot 1, which sets 0x2. That bit matches
            // only 0xe, so this block reads true, and the later step hides searchItems and shows
            // searchSkeleton while noResultText keeps its state.
            if ((dirtyFlags & 0xeL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelIsLoading = viewModel.isLoading();
                    }
                    // Re-registers slot 1 the same way for isLoading, including dropping it when
                    // the field is null.
                    updateRegistration(1, viewModelIsLoading);


                    if (viewModelIsLoading != null) {
                        // read viewModel.isLoading.get()
                        viewModelIsLoadingGetValue = viewModelIsLoading.get();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoading.get())
                    viewModelIsLoadingSafeUnboxViewModelIsLo = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsLoadingGetValue);
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelIsLoadingSafeUnboxViewModelIsLo) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoading.get()) ? View.GONE : View.VISIBLE
                    searchItemsViewGONESearchItemsViewVISIBLE = ((viewModelIsLoadingSafeUnboxViewModelIsLo) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoading.get()) ? View.VISIBLE : View.GONE
                    searchSkeletonViewGONESearchSkeletonVisible = ((viewModelIsLoadingSafeUnboxViewModelIsLo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // A null ViewModel or a null value unboxes to false, which leaves noResultText GONE.
        if ((dirtyFlags & 0xdL) != 0) {

            this.noResultText.setVisibility(viewModelShowNoResultStateViewVISIBLEViewGONE);
        }
        // When isLoading is false or unreadable, searchItems is VISIBLE and searchSkeleton is
        // GONE; the two always take opposite visibilities.
        if ((dirtyFlags & 0xeL) != 0) {

            this.searchItems.setVisibility(searchItemsViewGONESearchItemsViewVISIBLE);
            this.searchSkeleton.setVisibility(searchSkeletonViewGONESearchSkeletonVisible);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel.showNoResultState
        0x2L: viewModel.isLoading
        0x4L: viewModel
        0x8L: invalidate all
    flag mapping end*/
}
