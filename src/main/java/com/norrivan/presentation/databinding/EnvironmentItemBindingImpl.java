/*
 * Binds one list row to an item model and a shared screen model. The constructor maps three views
 * from the root, creates one click callback and marks everything dirty. Setters and changes to the
 * observed field OR bits into mDirtyFlags and request a rebind. executeBindings later snapshots
 * and clears those bits and updates only the views whose bits are set. Bit 0x1 means the item's
 * checked field changed, 0x2 a new item model, 0x4 a new screen model and 0x8 a full invalidation.
 * A tap on the title passes the current item model to the screen model read at tap time.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.generated.callback.OnClickListener;
import com.norrivan.presentation.settings.environment.EnvironmentContract;
import com.norrivan.presentation.settings.environment.EnvironmentItemViewModel;

public class EnvironmentItemBindingImpl extends EnvironmentItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * The single click callback, with source id 1; it is created once and attached to the title
     * only when bit 0x8 is set.
     */
    private final View.OnClickListener mCallback2;

    public EnvironmentItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps three views from the root. Index 0 is the root layout, 1 the check mark and 2 the
        // title button, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private EnvironmentItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 passed up is the count of observed local fields: only the item model's checked
        // field, registered under id 0.
        super(bindingComponent, root, 1
            , (ImageView) bindings[1]
            , (Button) bindings[2]
            );
        this.checkMark.setTag(null);
        this.itemTitle.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        mCallback2 = new OnClickListener(this, 1);
        // Sets bit 0x8 so the first pass binds the title, the check-mark visibility and the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the bits rather than ORing them, since 0x8 already lies inside every
                // mask executeBindings tests for views.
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

    /**
     * Accepts variable id 2 for the item model and id 5 for the screen model; any other id returns
     * false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setItemViewModel((EnvironmentItemViewModel) variable);
        }
        else if (5 == variableId) {
            setViewModel((EnvironmentContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemViewModel(@Nullable EnvironmentItemViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Sets bit 0x4, which no view mask in executeBindings includes, so this only changes which
     * model later taps reach.
     */
    public void setViewModel(@Nullable EnvironmentContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItemViewModelIsChecked((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 sets bit 0x1; other ids return false, and no rebind is requested for them.
     */
    private boolean onChangeItemViewModelIsChecked(ObservableField<Boolean> ItemViewModelIsChecked, int fieldId) {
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
        int itemViewModelTitle = 0;
        int itemViewModelIsCheckedBooleanTrueItemViewModelIsCheckedAndroidxDatabindingViewDataBindingSafeUnboxItemViewModelIsChecked0xaStrongS4VISIBLEINT8 = 0;
        EnvironmentItemViewModel itemViewModel = mItemViewModel;
        boolean itemViewModelIsChecked = false;
        ObservableField<Boolean> itemViewModelIsChecked1 = null;
        EnvironmentContract.ViewModel viewModel = mViewModel;
        Boolean itemViewModelIsCheckedBoolean = null;

        // 0xb is 0x1|0x2|0x8, so the checked state is read for a new checked value, a new item
        // model or a full invalidation. Example: setItemViewModel alone gives 0x2, which passes
        // both 0xb and 0xa, so the title and visibility are rebound but the click listener, which
        // needs 0x8, is not.
        if ((dirtyFlags & 0xb) != 0) {

            if ((dirtyFlags & 0xa) != 0) {
                // read itemViewModel.title
                itemViewModelTitle = ((itemViewModel) != null) ? itemViewModel.getTitle() : 0;
            }
                // read itemViewModel.isChecked()
                itemViewModelIsChecked1 = ((itemViewModel) != null) ? itemViewModel.isChecked() : null;
                // Moves the field-0 observation to the new item model's checked field, or clears
                // it when that is null, so later changes to the field reach onFieldChange.
                updateRegistration(0, itemViewModelIsChecked1);


                itemViewModelIsCheckedBoolean = (itemViewModelIsChecked1) != null ? (itemViewModelIsChecked1).get() : null;
                // read ViewDataBinding.safeUnbox(itemViewModel.isChecked())
                itemViewModelIsChecked = ViewDataBinding.safeUnbox(itemViewModelIsCheckedBoolean);
            if((dirtyFlags & 0xb) != 0) {
                if(itemViewModelIsChecked) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read ViewDataBinding.safeUnbox(itemViewModel.isChecked()) ? View.VISIBLE : View.GONE
                itemViewModelIsCheckedBooleanTrueItemViewModelIsCheckedAndroidxDatabindingViewDataBindingSafeUnboxItemViewModelIsChecked0xaStrongS4VISIBLEINT8 = ((itemViewModelIsChecked) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0xbL) != 0) {

            this.checkMark.setVisibility(itemViewModelIsCheckedBooleanTrueItemViewModelIsCheckedAndroidxDatabindingViewDataBindingSafeUnboxItemViewModelIsChecked0xaStrongS4VISIBLEINT8);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            this.itemTitle.setOnClickListener(mCallback2);
        }
        // 0xa is 0x2|0x8, so a checked-field change alone (0x1) leaves the title text untouched.
        // The int goes to setText as a string resource id, and it is 0 when no item model is set.
        if ((dirtyFlags & 0xaL) != 0) {

            this.itemTitle.setText(itemViewModelTitle);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables
        EnvironmentContract.ViewModel viewModel = mViewModel;
        EnvironmentItemViewModel itemViewModel = mItemViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // The item model may be null here and is passed as it is. Taps are ignored while no
            // screen model is set.
            viewModel.onItemSelected(itemViewModel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
