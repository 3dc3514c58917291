/*
 * Binds the cancel-instructions layout to its view model: the isLoading observable chooses whether
 * the content container or the progress circle is visible, and a cancel-button click calls
 * onContactUsClicked. setViewModel and changes to isLoading set bits in mDirtyFlags and request a
 * rebind. executeBindings takes and clears those bits, re-registers isLoading and applies both
 * visibilities. The button's listener routes clicks to _internalCallbackOnClick, which reads the
 * model only at click time.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public class FragmentCancelInstructionsBindingImpl extends FragmentCancelInstructionsBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No includes. Only the ListView is found by id and lands in slot 4; slots 0 to 3 are the
        // tagged root, progress circle, container and button.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.instructions, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback56;

    public FragmentCancelInstructionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentCancelInstructionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: slot 0 tracks viewModel.isLoading.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (android.widget.ListView) bindings[4]
            , (android.widget.ProgressBar) bindings[1]
            );
        // Clears the marker tags that mapBindings used to find these views.
        this.cancelButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.progressCircle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback56 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit: it installs the click listener and, through mask
                // 0x7, forces both visibilities to be recomputed.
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
        // Only id 22 is accepted; any other id returns false.
        if (22 == variableId) {
            setViewModel((com.norrivan.presentation.subscriptions.cancelInstructions.CancelInstructionsContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.subscriptions.cancelInstructions.CancelInstructionsContract.ViewModel ViewModel) {
        // Bit 0x2 makes the next pass read isLoading from the new model; property 22 is announced,
        // then the pass is scheduled.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists; other ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsLoading, int fieldId) {
        // Field id 0 sets bit 0x1 and returns true so a rebind is scheduled.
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
            // Snapshot and clear under the lock: a change arriving mid-pass sets a new bit and
            // triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelIsLoadingViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsLoading = null;
        com.norrivan.presentation.subscriptions.cancelInstructions.CancelInstructionsContract.ViewModel viewModel = mViewModel;
        boolean viewModelIsLoadingAndroidDatabindingExpv2 = false;
        int viewModelIsLoadingViewVISIBLEViewGONE = 0;
        java.lang.Boolean viewModelIsLoadingGet = null;

        // Any of isLoading changed, model replaced or full refresh recomputes both visibilities.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelIsLoading = viewModel.isLoading();
                }
                // Registers slot 0 on the current observable, or drops the registration when it is
                // null, so changes to an old observable no longer reach onFieldChange.
                updateRegistration(0, viewModelIsLoading);


                if (viewModelIsLoading != null) {
                    // read viewModel.isLoading.get()
                    viewModelIsLoadingGet = viewModelIsLoading.get();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoading.get())
                viewModelIsLoadingAndroidDatabindingExpv2 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsLoadingGet);
            // safeUnbox turns a null Boolean into false. For example, isLoading true gives the
            // container GONE and the progress circle VISIBLE; false, a null value or a null model
            // gives the reverse.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelIsLoadingAndroidDatabindingExpv2) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


            // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoading.get()) ? View.GONE : View.VISIBLE
            viewModelIsLoadingViewGONEViewVISIBLE = ((viewModelIsLoadingAndroidDatabindingExpv2) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoading.get()) ? View.VISIBLE : View.GONE
            viewModelIsLoadingViewVISIBLEViewGONE = ((viewModelIsLoadingAndroidDatabindingExpv2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Set only on a full refresh, which the constructor always performs; replacing the model
        // does not reinstall it.
        if ((dirtyFlags & 0x4L) != 0) {

            this.cancelButton.setOnClickListener(mCallback56);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.mboundView2.setVisibility(viewModelIsLoadingViewGONEViewVISIBLE);
            this.progressCircle.setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.norrivan.presentation.subscriptions.cancelInstructions.CancelInstructionsContract.ViewModel viewModel = mViewModel;



        // sourceId is not checked, and when no model is set the click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.onContactUsClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isLoading
        flag 1 (0x2L): viewModel
    flag mapping end*/
}
