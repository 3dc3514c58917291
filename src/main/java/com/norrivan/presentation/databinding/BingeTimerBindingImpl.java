/*
 * Shows the movie-player view model's ObservableField<Long> timer in the layout's only text view,
 * formatted through the up_next string resource. setViewModel, or a change in the timer field,
 * sets a bit in mDirtyFlags and requests a rebind. executeBindings then claims the bits, re-reads
 * the timer, moves the change listener to the current field object and writes the formatted
 * string. invalidateAll at the end of construction triggers the first pass.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public class BingeTimerBindingImpl extends BingeTimerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public BingeTimerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two views are mapped: root ConstraintLayout at index 0 and the text view at index 1,
        // held privately in mboundView1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private BingeTimerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed-field slot, slot 0, for the timer field.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is flag 4, inside mask 0x7, so the next pass re-formats the text.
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
        // Only id 22 is accepted; other ids return false and change nothing.
        if (22 == variableId) {
            setViewModel((com.norrivan.presentation.player.movie.MoviePlayerContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.player.movie.MoviePlayerContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 1 (0x2) is inside mask 0x7, so a new view model re-reads the timer.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The cast to ObservableField<Long> relies on slot 0 only ever being registered
                // with the timer field.
                return onChangeViewModelTimer((androidx.databinding.ObservableField<java.lang.Long>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTimer(androidx.databinding.ObservableField<java.lang.Long> ViewModelTimer, int fieldId) {
        // Only fieldId 0, a whole-value change, marks the timer dirty.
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
            // Claiming and clearing under the lock lets a tick during the pass set fresh bits for
            // a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String stringFormatJavaLangStringContextGetResourcesGetStringViewModelTimerViewModelTimerGet = null;
        com.norrivan.presentation.player.movie.MoviePlayerContract.ViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.Long> viewModelTimer = null;
        java.lang.Long viewModelTimerGet = null;

        // 0x7 covers all flags, so any pending change re-reads and re-formats.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.timer
                    viewModelTimer = viewModel.getTimer();
                }
                // Moves slot 0's listener to the current timer field, or drops it on null, so each
                // set() reaches onChangeViewModelTimer.
                updateRegistration(0, viewModelTimer);


                // With a null view model or field, viewModelTimerGet stays null and is still
                // passed to String.format; the format string comes from the text view's resources.
                if (viewModelTimer != null) {
                    // read viewModel.timer.get()
                    viewModelTimerGet = viewModelTimer.get();
                }


                // read java.lang.String.format(mboundView1.getResources().getString(R.string.up_next), viewModel.timer.get())
                stringFormatJavaLangStringContextGetResourcesGetStringViewModelTimerViewModelTimerGet = java.lang.String.format(mboundView1.getResources().getString(R.string.up_next),viewModelTimerGet);
        }
        // The text is written on every pass that read it, even if unchanged.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, stringFormatJavaLangStringContextGetResourcesGetStringViewModelTimerViewModelTimerGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.timer
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
