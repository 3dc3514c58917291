/*
 * Binds a subscribe bar layout to a SubscribeBarContract.ViewModel. The root's visibility follows
 * the view model's visibility StateFlow, the button's text follows its text StateFlow, and button
 * clicks call the view model's onClick through a throttled listener. Setters and flow emissions
 * only set bits in mDirtyFlags and request a rebind. executeBindings later reads and clears those
 * bits and updates only the views whose bits are set. Each StateFlow is subscribed again on every
 * pass that touches it, so swapping the view model moves observation to the new flows.
 */
package com.norrivan.presentation.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;

import com.norrivan.presentation.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.StateFlow;

public class FragmentSubscribeBarBindingImpl extends FragmentSubscribeBarBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only background_gradient is found by id, as slot 2. The root and the button take slots 0
        // and 1, and the constructor then clears their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.background_gradient, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    private Function0Impl mViewModelClickFunction;

    // interface binding methods
    @Override
    public boolean setVariable(int variableId, @Nullable Object vm) {
        boolean variableSet = true;
        // Variable id 12 is the view model. Any other id is refused with false, so callers can
        // tell the variable does not belong to this layout.
        if (12 == variableId) {
            setViewModel((com.norrivan.presentation.subscribeBar.SubscribeBarContract.ViewModel) vm);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    public  FragmentSubscribeBarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three view slots are mapped: 0 is the root ConstraintLayout, 1 the subscribe button and
        // 2 the background gradient view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentSubscribeBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves two observable slots: 0 for the visibility flow and 1 for the text flow,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[2]
            , (Button) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.subscribeButton.setTag(null);
        setRootTag(root);
        // Starts with a full bind, so every view gets a first value even before a view model is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 marks a full refresh. It is part of every mask tested in executeBindings
                // (0xd, 0xe, 0xc and 0xf), so all views are bound again.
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
                // These slot numbers must match the slots passed to updateStateFlowRegistration in
                // executeBindings.
                return onChangeViewModelSubscribeButtonVisibility((StateFlow<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelSubscribeButtonText((StateFlow<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSubscribeButtonVisibility(StateFlow<Boolean> ViewModelSubscribeButtonVisibility, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Only field id 0 counts as a value change. Returning true tells the
                        // caller that a rebind is needed.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelSubscribeButtonText(StateFlow<String> ViewModelSubscribeButtonText, int fieldId) {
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
    public void setViewModel(@Nullable com.norrivan.presentation.subscribeBar.SubscribeBarContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is in every group mask (0xd, 0xe, 0xc), so a new view model refreshes
            // visibility, text and the click handler.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change that arrives while views are being
            // updated sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSubscribeButtonTextGetValue = null;
        StateFlow<Boolean> viewModelSubscribeButtonVisibility = null;
        boolean viewModelSubscribeButtonTextEmpty = false;
        int viewModelSubscribeButtonVisibilityViewVISIBLEViewGONE = 0;
        com.norrivan.presentation.subscribeBar.SubscribeBarContract.ViewModel viewModel = mViewModel;
        StateFlow<String> viewModelSubscribeButtonText = null;
        java.lang.Boolean viewModelSubscribeButtonVisibilityGetValue = null;
        boolean viewModelSubscribeButtonVisibilitySafeUnbox = false;
        Function0Impl viewModelClickFunction = null;
        java.lang.String subscribeButtonTextOrCta = null;
        // Bits: 0x1 is a visibility emission, 0x2 a text emission, 0x4 a replaced view model and
        // 0x8 a full refresh. 0xd drives visibility, 0xe text and 0xc the click handler. For
        // example, a text emission (0x2) matches only 0xe, so visibility and the click handler are
        // left untouched.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    viewModelSubscribeButtonVisibility = viewModel.getSubscribeButtonVisibility();
                }
                // Subscribes slot 0 to the current flow, replacing any earlier one. A null flow,
                // as when no view model is set, leaves the slot without a subscription.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, viewModelSubscribeButtonVisibility);
                if (viewModelSubscribeButtonVisibility != null) {
                    viewModelSubscribeButtonVisibilityGetValue = viewModelSubscribeButtonVisibility.getValue();
                }
                // safeUnbox turns a null value into false, so a missing view model or flow value
                // hides the bar.
                viewModelSubscribeButtonVisibilitySafeUnbox = ViewDataBinding.safeUnbox(viewModelSubscribeButtonVisibilityGetValue);
                if (viewModelSubscribeButtonVisibilitySafeUnbox) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
                // This value is applied to the root layout, so the whole bar is shown or removed,
                // not just the button.
                viewModelSubscribeButtonVisibilityViewVISIBLEViewGONE = viewModelSubscribeButtonVisibilitySafeUnbox ? View.VISIBLE : View.GONE;
            }
            // The click wrapper is created once and reused. With no view model the handler stays
            // null, so the button gets no click target.
            if ((dirtyFlags & 0xcL) != 0 && viewModel != null) {
                if (mViewModelClickFunction == null) {
                    mViewModelClickFunction = new Function0Impl();
                }
                viewModelClickFunction = mViewModelClickFunction.setValue(viewModel);
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    viewModelSubscribeButtonText = viewModel.getSubscribeButtonText();
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelSubscribeButtonText);
                if (viewModelSubscribeButtonText != null) {
                    viewModelSubscribeButtonTextGetValue = viewModelSubscribeButtonText.getValue();
                }
                // A null text leaves the empty flag false, so the button receives null rather than
                // the call to action. Only an empty string gets the fallback.
                if (viewModelSubscribeButtonTextGetValue != null) {
                    viewModelSubscribeButtonTextEmpty = viewModelSubscribeButtonTextGetValue.isEmpty();
                }
                if (viewModelSubscribeButtonTextEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // an empty text falls back to the default call to action
            subscribeButtonTextOrCta = viewModelSubscribeButtonTextEmpty
                    ? subscribeButton.getResources().getString(R.string.startup_subscribe_cta)
                    : viewModelSubscribeButtonTextGetValue;
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.mboundView0.setVisibility(viewModelSubscribeButtonVisibilityViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subscribeButton, subscribeButtonTextOrCta);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Bound again only when the view model changes or on a full refresh. Text and
            // visibility emissions leave the listener in place.
            com.norrivan.presentationcommon.core.binding.ViewBindingKt.setClickThrottledListener(this.subscribeButton, viewModelClickFunction);
        }
    }
    // Listener Stub Implementations
    public static class Function0Impl implements Function0<Unit> {
        private com.norrivan.presentation.subscribeBar.SubscribeBarContract.ViewModel value;
        /**
         * Stores the view model and returns itself as the callback. For a null view model it
         * returns null, so the binding clears the handler instead of keeping one with nothing to
         * call.
         */
        public Function0Impl setValue(com.norrivan.presentation.subscribeBar.SubscribeBarContract.ViewModel value) {
            this.value = value;
            return ((value) == null) ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            // Forwards the click to the view model stored by the last setValue. The Unit result is
            // returned as null.
            value.onClick();
            return null;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
