/*
 * Binds one offer_item row to an OfferItemViewModel and the shared OffersContract.ViewModel. The
 * offer's image URL is loaded into the image, and its isSelected flow drives a border drawable on
 * a second ImageView. Clicks on the row root report the offer to the view model. Setters and flow
 * emissions set dirty bits and request a rebind. executeBindings snapshots the bits and updates
 * only the affected views, while the click handler reads both variables at click time.
 */
package com.norrivan.presentation.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.norrivan.presentation.R;

import kotlinx.coroutines.flow.MutableStateFlow;

public class OfferItemBindingImpl extends OfferItemBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No views are looked up by id. The root, the image and the border ImageView all come from
        // their binding tags as slots 0, 1 and 2.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback13;

    // interface binding methods
    @Override
    public boolean setVariable(int variableId, @Nullable Object vm) {
        boolean variableSet = true;
        // Id 8 sets the offer and id 12 the view model. Any other id returns false.
        if (8 == variableId) {
            setOffer((com.norrivan.presentation.offers.OfferItemViewModel) vm);
        }
        else if (12 == variableId) {
            setViewModel((com.norrivan.presentation.offers.OffersContract.ViewModel) vm);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    public  OfferItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private OfferItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, for the offer's isSelected flow.
        super(bindingComponent, root, 1
            , (com.google.android.material.imageview.ShapeableImageView) bindings[1]
            );
        this.image.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback13 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits: 0x1 is an isSelected emission, 0x2 a replaced offer, 0x4 a replaced view
                // model and 0x8 a full refresh. 0xb drives the border, 0xa the image URL, and 0x8
                // alone the click listener.
                mDirtyFlags = 0x8L;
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
                return onChangeOfferIsSelected((kotlinx.coroutines.flow.MutableStateFlow<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeOfferIsSelected(kotlinx.coroutines.flow.MutableStateFlow<java.lang.Boolean> OfferIsSelected, int fieldId) {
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
    public void setOffer(@Nullable com.norrivan.presentation.offers.OfferItemViewModel Offer) {
        this.mOffer = Offer;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.offers.OffersContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is in none of the masks in executeBindings, so a new view model alone updates no
            // view. For example, flags 0x4 AND 0xb, 0xa and 0x8 all give zero. The view model is
            // read only when the row is clicked.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock, so changes made during binding set bits for
            // another pass.
            mDirtyFlags = 0;
        }
        kotlinx.coroutines.flow.MutableStateFlow<java.lang.Boolean> offerIsSelected = null;
        com.norrivan.presentation.offers.OfferItemViewModel offer = mOffer;
        java.lang.Boolean offerIsSelectedGetValue = null;
        java.lang.String offerImageUrl = null;
        boolean offerIsSelectedGetValueJavaLangBooleanBoolean = false;
        Drawable offerItemBackground = null;

        if ((dirtyFlags & 0xbL) != 0) {

                    if (offer != null) {
                        // read offer.isSelected()
                        offerIsSelected = offer.isSelected();
                    }
                    // Moves the slot 0 subscription to the offer's current flow, so replacing the
                    // offer stops updates from the old one. A null offer leaves no subscription.
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 0, offerIsSelected);

                    if (offerIsSelected != null) {
                        // read offer.isSelected().getValue()
                        offerIsSelectedGetValue = offerIsSelected.getValue();
                    }

            // The URL is read again only when the offer changes or on a full refresh, not when the
            // selection flow emits.
            if ((dirtyFlags & 0xaL) != 0) {

                        if (offer != null) {
                            // read offer.getImageUrl()
                            offerImageUrl = offer.getImageUrl();
                        }
            }

                // A null value, or no offer at all, counts as not selected.
                if (offerIsSelectedGetValue != null) {
                    // read offer.isSelected().getValue().booleanValue()
                    offerIsSelectedGetValueJavaLangBooleanBoolean = offerIsSelectedGetValue.booleanValue();
                }

            if ((dirtyFlags & 0xbL) != 0) {
                if (offerIsSelectedGetValueJavaLangBooleanBoolean) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                // is offer.isSelected().getValue().booleanValue() ? AppCompatResources.getDrawable(mboundView2.getContext(), R.drawable.offer_item_border) : null
                offerItemBackground = offerIsSelectedGetValueJavaLangBooleanBoolean
                        ? AppCompatResources.getDrawable(mboundView2.getContext(), R.drawable.offer_item_border) : null;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // May receive a null URL when no offer is set.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.image, offerImageUrl);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            this.mboundView0.setOnClickListener(mCallback13);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // Unselected rows get a null background, which removes the border. The border goes on
            // the second ImageView, not on the loaded image.
            ViewBindingAdapter.setBackground(this.mboundView2, offerItemBackground);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Both variables are read at click time, so the latest offer and view model are used
        // without waiting for a rebind.
        com.norrivan.presentation.offers.OfferItemViewModel offer = mOffer;
        com.norrivan.presentation.offers.OffersContract.ViewModel viewModel = mViewModel;

        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model set, the click is dropped. A null offer is still forwarded.
        if (viewModelJavaLangObjectNull) {

            viewModel.onOfferSelected(offer);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
