/*
 * Binds link_provider_offer to an OffersContract.ViewModel by giving the image one of two
 * background drawables, chosen by the view model's isLinkWithProviderSelected StateFlow. Setting
 * the view model, a full invalidation or an emission of that flow sets a dirty bit and requests a
 * rebind. executeBindings then reads the flow's current value, subscribes to it again and swaps
 * the drawable. The title and description views are found by id but receive no values in
 * executeBindings.
 */
package com.norrivan.presentation.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.norrivan.presentation.R;

import kotlinx.coroutines.flow.StateFlow;

public class LinkProviderOfferBindingImpl extends LinkProviderOfferBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Title (slot 2) and description (slot 3) are found by id. The root and the image fill
        // slots 0 and 1.
        sViewsWithIds.put(R.id.link_provider_offer_title, 2);
        sViewsWithIds.put(R.id.link_provider_offer_description, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    // interface binding methods
    @Override
    public boolean setVariable(int variableId, @Nullable Object vm) {
        boolean variableSet = true;
        // Variable id 9 is the offers view model. Other ids return false.
        if (9 == variableId) {
            setOffersViewModel((com.norrivan.presentation.offers.OffersContract.ViewModel) vm);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    public  LinkProviderOfferBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LinkProviderOfferBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, used for the selection flow. Description comes from slot 3 and
        // title from slot 2, matching the id map above.
        super(bindingComponent, root, 1
            , (com.google.android.material.imageview.ShapeableImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.image.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is a full refresh. Together with 0x1 (flow emitted) and 0x2 (view model set)
                // it forms the mask 0x7, so any of the three redraws the background.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 matches the registration in executeBindings.
                return onChangeOffersViewModelIsLinkWithProviderSelected((StateFlow<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeOffersViewModelIsLinkWithProviderSelected(StateFlow<Boolean> OffersViewModelIsLinkWithProviderSelected, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setOffersViewModel(@Nullable com.norrivan.presentation.offers.OffersContract.ViewModel OffersViewModel) {
        this.mOffersViewModel = OffersViewModel;
        synchronized(this) {
            // Bit 0x2 falls inside 0x7, so on the next pass a new view model causes the flow to be
            // read and subscribed again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Read and clear under the lock, so changes made during binding schedule another pass.
            mDirtyFlags = 0;
        }
        StateFlow<Boolean> offersViewModelIsLinkWithProviderSelected = null;
        java.lang.Boolean offersViewModelIsLinkWithProviderSelectedGetValue = null;
        com.norrivan.presentation.offers.OffersContract.ViewModel offersViewModel = mOffersViewModel;
        boolean isSelected = false;
        Drawable imageBackground = null;

        if ((dirtyFlags & 0x7L) != 0) {
            if (offersViewModel != null) {
                // read offersViewModel.isLinkWithProviderSelected()
                offersViewModelIsLinkWithProviderSelected = offersViewModel.isLinkWithProviderSelected();
            }
            // Moves the slot 0 subscription to the current flow. With no view model the flow is
            // null and the slot holds no subscription.
            ViewDataBindingKtx.updateStateFlowRegistration(this, 0, offersViewModelIsLinkWithProviderSelected);
            if (offersViewModelIsLinkWithProviderSelected != null) {
                // read offersViewModel.isLinkWithProviderSelected().getValue()
                offersViewModelIsLinkWithProviderSelectedGetValue = offersViewModelIsLinkWithProviderSelected.getValue();
            }
            // A null view model or a null value counts as not selected. For example, before a view
            // model is set, the image shows the plain background.
            isSelected = ViewDataBinding.safeUnbox(offersViewModelIsLinkWithProviderSelectedGetValue);

            if ((dirtyFlags & 0x7L) != 0) {
                if (isSelected) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

            // The drawable is resolved with the image's own context, so it follows that context's
            // theme.
            imageBackground = AppCompatResources.getDrawable(image.getContext(), isSelected
                    ? R.drawable.link_provider_offer_background_selected
                    : R.drawable.link_provider_offer_background);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            ViewBindingAdapter.setBackground(this.image, imageBackground);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
