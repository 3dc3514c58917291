/*
 * Binds the offers screen to an OffersContract.ViewModel and switches between a RecyclerView of
 * offers and an included skeleton layout according to the view model's isLoading StateFlow.
 * Setting the view model, a new value on that flow, or a change in the skeleton binding sets a bit
 * in mDirtyFlags and asks for a rebind. executeBindings then takes and clears those bits, reads
 * isLoading and sets the two visibilities as opposites. The skeleton binding shares this binding's
 * invalidation, lifecycle owner and execution, so each of those calls is passed on to it.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;

public class FragmentOffersBindingImpl extends FragmentOffersBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // One included layout, offers_skeleton, sits inside the view at index 0, and its binding
        // is stored at index 2 of the bindings array.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"offers_skeleton"},
            new int[] {2},
            new int[] {com.norrivan.presentation.R.layout.offers_skeleton});
        // No view is looked up by id alone; every view held here comes from the mapped bindings
        // array.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Maps the root's views into a three-slot array (root layout at 0, offers list at 1, skeleton
     * binding at 2) and hands it to the private constructor.
     */
    public FragmentOffersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentOffersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields: slot 0 is the skeleton binding and slot 1
        // the isLoading flow, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (com.norrivan.presentation.databinding.OffersSkeletonBinding) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.offers.setTag(null);
        // Links the skeleton binding to this one as its parent binding.
        setContainedBinding(this.skeletonLayout);
        setRootTag(root);
        // Marks everything dirty so the first pass sets both visibilities.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies inside the 0xe mask tested in executeBindings, so the isLoading read
                // and the visibility updates run even before a view model is set.
                mDirtyFlags = 0x8L;
        }
        // The skeleton's own flags are reset too, since this binding only runs it through
        // executeBindingsOn.
        skeletonLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work is pending if either this binding or the included skeleton binding still has dirty
        // flags.
        if (skeletonLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 12 is the one variable id accepted here; any other id returns false so the caller knows
        // it was ignored.
        if (12 == variableId) {
            setViewModel((com.norrivan.presentation.offers.OffersContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.norrivan.presentation.offers.OffersContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 falls inside the 0xe mask, so the next pass re-reads isLoading from the new view
            // model.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The skeleton binding gets the same lifecycle owner so both observe under one owner.
        skeletonLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the registration slot: 0 for the skeleton binding, 1 for the
        // isLoading flow; unknown ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeSkeletonLayout((com.norrivan.presentation.databinding.OffersSkeletonBinding) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoading((kotlinx.coroutines.flow.StateFlow<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSkeletonLayout(com.norrivan.presentation.databinding.OffersSkeletonBinding SkeletonLayout, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // 0x1 is outside the 0xe mask, so a skeleton change leaves the
                        // visibilities alone and only the forwarded skeleton execution acts on it.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> ViewModelIsLoading, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // 0x2 is inside the 0xe mask, so a new isLoading value recomputes both
                        // visibilities.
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
        synchronized(this) {
            // Flags are copied and cleared under the lock, so changes that arrive during the pass
            // set fresh bits for the next one instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValueViewGONEViewVISIBLE = 0;
        int androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValueViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValue = false;
        com.norrivan.presentation.offers.OffersContract.ViewModel viewModel = mViewModel;
        kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> viewModelIsLoading = null;

        // 0xe is 0x2 | 0x4 | 0x8: an isLoading value, a new view model, or a full invalidate.
        if ((dirtyFlags & 0xeL) != 0) {



                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelIsLoading = viewModel.isLoading();
                }
                // Slot 1 is re-registered each pass so it follows the current view model's flow;
                // with no view model a null flow is passed and loading stays false.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelIsLoading);


                if (viewModelIsLoading != null) {
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoading().getValue())
                    androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsLoading.getValue());
                }
            if((dirtyFlags & 0xeL) != 0) {
                // Bits 0x10 to 0x80 record on the local copy which branch of the two choices below
                // was taken.
                if(androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValue) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoading().getValue()) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValueViewGONEViewVISIBLE = ((androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoading().getValue()) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValueViewVISIBLEViewGONE = ((androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // The two views are always opposite: loading true gives offers GONE and skeleton
            // VISIBLE, while false or no view model gives the reverse.
            this.offers.setVisibility(androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValueViewGONEViewVISIBLE);
            this.skeletonLayout.getRoot().setVisibility(androidxDatabindingViewDatabindingSafeUnboxViewModelIsLoadingGetValueViewVISIBLEViewGONE);
        }
        // Runs the skeleton binding on every pass, whichever bits were dirty.
        executeBindingsOn(skeletonLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
