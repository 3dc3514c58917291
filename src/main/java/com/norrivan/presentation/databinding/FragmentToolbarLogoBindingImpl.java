/*
 * Binds a toolbar logo layout to a ToolbarLogoContract.ViewModel by watching three StateFlows on
 * it (an mso logo URL, a logo URL and a hasMsoLogo flag) and turning their values into image loads
 * and visibility changes. Each setter call or flow change ORs one bit into mDirtyFlags and asks
 * for a rebind. executeBindings later takes and clears those bits under the lock, and then
 * re-reads and re-applies only the expressions whose bits are set. Clicks on providerLogo pass
 * through mCallback1 into _internalCallbackOnClick, which forwards them to the view model's
 * msoLogoClicked.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Implements the callback listener so that the shared OnClickListener object can send its click
 * events back into this binding.
 */
public class FragmentToolbarLogoBindingImpl extends FragmentToolbarLogoBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both are null, so mapBindings finds the views through their binding tags alone, with no
        // included layouts and no id-only lookups.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public FragmentToolbarLogoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 4 views into the array: index 0 is the root ConstraintLayout, and
        // indexes 1 to 3 are handed to the superclass constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentToolbarLogoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the local field count, one observer slot for each StateFlow that onFieldChange
        // handles (slots 0 to 2).
        super(bindingComponent, root, 3
            , (android.view.View) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            );
        // The tags used to find views during mapping are cleared now that the views are held in
        // fields.
        this.actionBarLogoVrule.setTag(null);
        this.actionBarMgmPlusLogo.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.providerLogo.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        // Sets the initial flag 0x10 so that the first executeBindings attaches the click listener
        // and evaluates every expression.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x10 on its own is enough, because each mask tested in executeBindings
                // (0x19, 0x1a, 0x1c, 0x10) contains it.
                mDirtyFlags = 0x10L;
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
        // Id 5 is the only variable this layout accepts; for any other id it returns false, so the
        // caller knows the value was not taken.
        if (5 == variableId) {
            setViewModel((com.norrivan.presentation.toolbarLogo.ToolbarLogoContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.toolbarLogo.ToolbarLogoContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 marks the model itself; all three flow masks contain it, so a new model
            // re-registers and re-reads every flow.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateStateFlowRegistration: 0 mso URL, 1 logo
        // URL, 2 hasMsoLogo; an unknown slot returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMsoLogoUrl((kotlinx.coroutines.flow.StateFlow<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelLogoUrl((kotlinx.coroutines.flow.StateFlow<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelHasMsoLogo((kotlinx.coroutines.flow.StateFlow<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMsoLogoUrl(kotlinx.coroutines.flow.StateFlow<java.lang.String> ViewModelMsoLogoUrl, int fieldId) {
        // fieldId 0 means the flow's value changed; only then is bit 0x1 set and true returned,
        // which lets the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLogoUrl(kotlinx.coroutines.flow.StateFlow<java.lang.String> ViewModelLogoUrl, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHasMsoLogo(kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> ViewModelHasMsoLogo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the bits together under the lock, so a change that arrives during the
        // bind sets a fresh bit and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelMsoLogoUrlGetValue = null;
        java.lang.String viewModelLogoUrlGetValue = null;
        com.norrivan.presentation.toolbarLogo.ToolbarLogoContract.ViewModel viewModel = mViewModel;
        kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelMsoLogoUrl = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelLogoUrl = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> viewModelHasMsoLogo = null;
        int viewModelHasMsoLogoViewGONEViewVISIBLE = 0;
        boolean viewModelHasMsoLogoGetValue = false;

        // 0x1f covers the five real dirty bits; 0x20 and 0x40, set below, are only local markers.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 = mso URL 0x1 | model 0x8 | initial 0x10; with a null model the flow and the
            // URL both stay null.
            if ((dirtyFlags & 0x19L) != 0) {
                    // read viewModel.msoLogoUrl
                    viewModelMsoLogoUrl = (viewModel != null) ? viewModel.getMsoLogoUrl() : null;
                    // Points slot 0 at the current model's flow, so later emissions reach
                    // onChangeViewModelMsoLogoUrl.
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 0, viewModelMsoLogoUrl);
                    // read viewModel.msoLogoUrl.getValue()
                    viewModelMsoLogoUrlGetValue = (viewModelMsoLogoUrl != null) ? viewModelMsoLogoUrl.getValue() : null;
            }
            // 0x1a = logo URL 0x2 | model 0x8 | initial 0x10.
            if ((dirtyFlags & 0x1aL) != 0) {
                    // read viewModel.logoUrl
                    viewModelLogoUrl = (viewModel != null) ? viewModel.getLogoUrl() : null;
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelLogoUrl);
                    // read viewModel.logoUrl.getValue()
                    viewModelLogoUrlGetValue = (viewModelLogoUrl != null) ? viewModelLogoUrl.getValue() : null;
            }
            // 0x1c = hasMsoLogo 0x4 | model 0x8 | initial 0x10; a null model or a null value
            // unboxes to false through safeUnbox.
            if ((dirtyFlags & 0x1cL) != 0) {

                    // read viewModel.hasMsoLogo
                    viewModelHasMsoLogo = (viewModel != null) ? viewModel.getHasMsoLogo() : null;
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 2, viewModelHasMsoLogo);

                    // read viewModel.hasMsoLogo.getValue()
                    viewModelHasMsoLogoGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelHasMsoLogo != null ? viewModelHasMsoLogo.getValue() : null);
                // This repeats the outer test, and the 0x40/0x20 bits it sets only record the
                // branch taken; nothing later in the method reads them.
                if((dirtyFlags & 0x1cL) != 0) {
                    if(viewModelHasMsoLogoGetValue) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                    // read !(viewModel.hasMsoLogo.getValue()) ? View.GONE : View.VISIBLE
                    viewModelHasMsoLogoViewGONEViewVISIBLE = ((!(viewModelHasMsoLogoGetValue))) ? (android.view.View.GONE) : android.view.View.VISIBLE;
            }
        }
        // Example: hasMsoLogo false sets both the rule view and providerLogo to GONE; true sets
        // both to VISIBLE.
        if ((dirtyFlags & 0x1cL) != 0) {
            this.actionBarLogoVrule.setVisibility(viewModelHasMsoLogoViewGONEViewVISIBLE);
            this.providerLogo.setVisibility(viewModelHasMsoLogoViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // Sends the logo URL to loadLogo for the ImageView from bindings[1]; the value is null
            // when there is no model or no value.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadLogo(this.actionBarMgmPlusLogo, viewModelLogoUrlGetValue);
        }
        // The listener is attached only on the initial pass, because mCallback1 reads mViewModel
        // at click time and so needs no rebind when the model changes.
        if ((dirtyFlags & 0x10L) != 0) {
            this.providerLogo.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // providerLogo gets its visibility from hasMsoLogo and its image from the mso URL; the
            // two are bound under separate masks.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadLogo(this.providerLogo, viewModelMsoLogoUrlGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.norrivan.presentation.toolbarLogo.ToolbarLogoContract.ViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // A click that comes before a model is set, or after it is cleared, does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.msoLogoClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.msoLogoUrl
        flag 1 (0x2L): viewModel.logoUrl
        flag 2 (0x4L): viewModel.hasMsoLogo
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
