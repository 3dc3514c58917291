/*
 * Connects the startup screen's views to a StartupContract view model. setViewModel and changes in
 * the view model's StateFlows set bits in mDirtyFlags and request a rebind. executeBindings then
 * takes a snapshot of those bits and clears them, reads only the flows whose bits are set, and
 * pushes the values into the views. Clicks on five views go through numbered OnClickListener
 * callbacks into _internalCallbackOnClick, which forwards each click to the current view model.
 * The subscribe and restore actions instead go through reusable Function0 wrappers that are handed
 * to throttled-click adapters. The included background binding gets the same invalidation,
 * lifecycle owner and execution pass as this binding.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;

/**
 * Implements the callback Listener so that each numbered OnClickListener created in the
 * constructor can call back into _internalCallbackOnClick with its id.
 */
public class FragmentStartupBindingLandImpl extends FragmentStartupBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are 11 binding slots, one for each view found by mapBindings; slot 0, the root,
        // includes the startup_background layout, whose binding lands in slot 10.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0, 
            new String[] {"startup_background"},
            new int[] {10},
            new int[] {com.norrivan.presentation.R.layout.startup_background});
        // No view is looked up by id alone, because every bound view is reached through the slots
        // that mapBindings fills.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * This view has no field in the base class but is still bound here: it gets the canLogin
     * visibility and the throttled restore action.
     */
    @NonNull
    private final android.widget.TextView mboundView9;
    // variables
    @Nullable
    private Function0Impl mSubscribeButtonPressedFunction;
    @Nullable
    private Function0Impl1 mRestoreButtonPressedFunction;
    // listeners
    private final View.OnClickListener mLoginCallback;
    private final View.OnClickListener mToggleSoundCallback;
    private final View.OnClickListener mArrowRightCallback;
    private final View.OnClickListener mStartupSubscriberCallback;
    private final View.OnClickListener mBrowseCallback;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentStartupBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and returns the 11-element array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentStartupBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observed local fields, matching localFieldId 0 to 5 in
        // onFieldChange.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (com.norrivan.presentation.databinding.StartupBackgroundBinding) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.widget.ImageView) bindings[1]
            );
        // Clears the tags that mapBindings used to locate each view, so that later tag lookups see
        // no leftover markers.
        this.arrowRight.setTag(null);
        this.browse.setTag(null);
        this.login.setTag(null);
        this.logo.setTag(null);
        this.marketingCopy.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        setContainedBinding(this.startupBackground);
        this.startupSubscriber.setTag(null);
        this.subscribeButton.setTag(null);
        this.toggleSoundButton.setTag(null);
        // Tags the root with this binding so that a later bind on the same root view can find it.
        setRootTag(root);
        // listeners
        mLoginCallback = new com.norrivan.presentation.generated.callback.OnClickListener(this, 4);
        mToggleSoundCallback = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        mArrowRightCallback = new com.norrivan.presentation.generated.callback.OnClickListener(this, 5);
        mStartupSubscriberCallback = new com.norrivan.presentation.generated.callback.OnClickListener(this, 3);
        mBrowseCallback = new com.norrivan.presentation.generated.callback.OnClickListener(this, 2);
        // Forces the first executeBindings to do a full pass, including the one-time setting of
        // the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x80 is enough, because every block in executeBindings tests a mask
                // that contains 0x80.
                mDirtyFlags = 0x80L;
        }
        // The included binding is marked dirty as well, so the executeBindingsOn call at the end
        // of executeBindings rebinds it too.
        startupBackground.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending rebind in the included background also counts as pending here, even when this
        // binding's own bits are clear.
        if (startupBackground.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the id of the viewModel variable
        if (5 == variableId) {
            setViewModel((com.norrivan.presentation.startup.StartupContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.startup.StartupContract.ViewModel ViewModel) {
        // The field is assigned before the dirty bit is raised, so the rebind that follows reads
        // the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x40 is part of every data mask (0xc0, 0xc1, 0xc2, 0xc4, 0xc8, 0xe0), so a new view
            // model refreshes every derived value and re-registers every flow, but it leaves the
            // 0x80-only click listeners alone.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so its own observers follow the same
        // lifecycle.
        this.startupBackground.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateStateFlowRegistration (0 to 3 and 5), plus slot
        // 4 for the included background binding; unknown slots return false, so no rebind is
        // requested.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCanLogin((kotlinx.coroutines.flow.StateFlow<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelLogoUrl((kotlinx.coroutines.flow.StateFlow<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelMarketingCopy((kotlinx.coroutines.flow.StateFlow<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelSoundToggleIcon((kotlinx.coroutines.flow.StateFlow<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeStartupBackground((com.norrivan.presentation.databinding.StartupBackgroundBinding) object, fieldId);
            case 5 :
                return onChangeViewModelSubscribeButtonText((kotlinx.coroutines.flow.StateFlow<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Like the handlers below, this reacts only to fieldId 0. It sets the bit 1 << localFieldId
     * (here 0x1) and returns true so that a rebind is scheduled; any other fieldId returns false
     * and nothing is marked.
     */
    private boolean onChangeViewModelCanLogin(kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> ViewModelCanLogin, int fieldId) {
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
    private boolean onChangeViewModelMarketingCopy(kotlinx.coroutines.flow.StateFlow<java.lang.String> ViewModelMarketingCopy, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSoundToggleIcon(kotlinx.coroutines.flow.StateFlow<java.lang.Integer> ViewModelSoundToggleIcon, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStartupBackground(com.norrivan.presentation.databinding.StartupBackgroundBinding StartupBackground, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubscribeButtonText(kotlinx.coroutines.flow.StateFlow<java.lang.String> ViewModelSubscribeButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are swapped out under the lock, so a change that arrives while binding sets
        // fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelSoundToggleIconGetValue = null;
        java.lang.String viewModelSubscribeButtonTextGetValue = null;
        Function0Impl1 viewModelOnRestoreButtonPressedJavaLangObjectNull = null;
        Function0Impl viewModelOnSubscribeButtonPressedJavaLangObjectNull = null;
        com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;
        boolean viewModelSubscribeButtonTextGetValueIsEmpty = false;
        java.lang.String viewModelMarketingCopyGetValue = null;
        int viewModelCanLoginViewVISIBLEViewGONE = 0;
        java.lang.String viewModelLogoUrlGetValue = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> viewModelCanLogin = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelSubscribeButtonText = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelLogoUrl = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelMarketingCopy = null;
        java.lang.Boolean viewModelCanLoginGetValue = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.Integer> viewModelSoundToggleIcon = null;

        // Runs when canLogin changed (0x1), the view model changed (0x40) or a full rebind was
        // asked for (0x80).
        if ((dirtyFlags & 0xc1L) != 0) {



                if (viewModel != null) {
                    // read viewModel.canLogin
                    viewModelCanLogin = viewModel.getCanLogin();
                }
                // Registering a flow in slot 0 replaces whatever flow was watched there before;
                // with no view model the flow is null and the slot stops observing.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, viewModelCanLogin);


                if (viewModelCanLogin != null) {
                    // read viewModel.canLogin.getValue()
                    viewModelCanLoginGetValue = viewModelCanLogin.getValue();
                }


                // read safeUnbox(viewModel.canLogin.getValue())
                boolean viewModelCanLoginGetValueJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCanLoginGetValue);


                // These branch bits are set only in the local copy, which is discarded after this
                // call, so they do not carry over to the next pass.
                if ((dirtyFlags & 0xc1L) != 0) {
                    if(viewModelCanLoginGetValueJavaLangObjectNull) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                // read safeUnbox(viewModel.canLogin.getValue()) ? View.VISIBLE : View.GONE
                viewModelCanLoginViewVISIBLEViewGONE = ((viewModelCanLoginGetValueJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The two action wrappers depend only on the view model and on no flow, so only the 0x40
        // and 0x80 bits matter here.
        if ((dirtyFlags & 0xc0L) != 0) {



                if (viewModel != null) {
                    // read viewModel::onSubscribeButtonPressed
                    viewModelOnSubscribeButtonPressedJavaLangObjectNull = (((mSubscribeButtonPressedFunction == null) ? (mSubscribeButtonPressedFunction = new Function0Impl()) : mSubscribeButtonPressedFunction).setValue(viewModel));
                    // read viewModel::onRestoreButtonPressed
                    viewModelOnRestoreButtonPressedJavaLangObjectNull = (((mRestoreButtonPressedFunction == null) ? (mRestoreButtonPressedFunction = new Function0Impl1()) : mRestoreButtonPressedFunction).setValue(viewModel));
                }
        }
        if ((dirtyFlags & 0xc2L) != 0) {



                if (viewModel != null) {
                    // read viewModel.logoUrl
                    viewModelLogoUrl = viewModel.getLogoUrl();
                }
                // Slot 1 watches logoUrl; a null view model leaves the logo URL null when it is
                // passed to loadImage.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelLogoUrl);


                if (viewModelLogoUrl != null) {
                    // read viewModel.logoUrl.getValue()
                    viewModelLogoUrlGetValue = viewModelLogoUrl.getValue();
                }
        }
        if ((dirtyFlags & 0xc4L) != 0) {



                if (viewModel != null) {
                    // read viewModel.marketingCopy
                    viewModelMarketingCopy = viewModel.getMarketingCopy();
                }
                // Slot 2 watches marketingCopy; a null flow or value reaches setText as null.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, viewModelMarketingCopy);


                if (viewModelMarketingCopy != null) {
                    // read viewModel.marketingCopy.getValue()
                    viewModelMarketingCopyGetValue = viewModelMarketingCopy.getValue();
                }
        }
        if ((dirtyFlags & 0xc8L) != 0) {



                if (viewModel != null) {
                    // read viewModel.soundToggleIcon
                    viewModelSoundToggleIcon = viewModel.getSoundToggleIcon();
                }
                // Slot 3 watches soundToggleIcon.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, viewModelSoundToggleIcon);


                if (viewModelSoundToggleIcon != null) {
                    // read viewModel.soundToggleIcon.getValue()
                    viewModelSoundToggleIconGetValue = viewModelSoundToggleIcon.getValue();
                }


                // read safeUnbox(viewModel.soundToggleIcon.getValue())
                viewModelSoundToggleIconGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSoundToggleIconGetValue);
        }
        if ((dirtyFlags & 0xe0L) != 0) {



                if (viewModel != null) {
                    // read viewModel.subscribeButtonText
                    viewModelSubscribeButtonText = viewModel.getSubscribeButtonText();
                }
                // Slot 5 watches subscribeButtonText.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, viewModelSubscribeButtonText);


                if (viewModelSubscribeButtonText != null) {
                    // read viewModel.subscribeButtonText.getValue()
                    viewModelSubscribeButtonTextGetValue = viewModelSubscribeButtonText.getValue();
                }


                // read viewModel.subscribeButtonText.getValue().isEmpty()
                viewModelSubscribeButtonTextGetValueIsEmpty = viewModelSubscribeButtonTextGetValue != null && viewModelSubscribeButtonTextGetValue.isEmpty();
            if((dirtyFlags & 0xe0L) != 0) {
                if(viewModelSubscribeButtonTextGetValueIsEmpty) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
        }
        // fall back to the default call to action when the text is empty
        if ((dirtyFlags & 0xe0L) != 0) {

            if (viewModelSubscribeButtonTextGetValueIsEmpty) {
                viewModelSubscribeButtonTextGetValue = this.subscribeButton.getResources().getString(com.norrivan.presentation.R.string.startup_subscribe_cta);
            }
        }
        // Listeners are attached only on a full rebind: each callback reads mViewModel at click
        // time, so a new view model does not require reattaching them.
        if ((dirtyFlags & 0x80L) != 0) {

            this.arrowRight.setOnClickListener(mArrowRightCallback);
            this.browse.setOnClickListener(mBrowseCallback);
            this.login.setOnClickListener(mLoginCallback);
            this.startupSubscriber.setOnClickListener(mStartupSubscriberCallback);
            this.toggleSoundButton.setOnClickListener(mToggleSoundCallback);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // The same canLogin visibility is applied to the arrow, the login view, the restore
            // text and the subscriber view.
            this.arrowRight.setVisibility(viewModelCanLoginViewVISIBLEViewGONE);
            this.login.setVisibility(viewModelCanLoginViewVISIBLEViewGONE);
            this.mboundView9.setVisibility(viewModelCanLoginViewVISIBLEViewGONE);
            this.startupSubscriber.setVisibility(viewModelCanLoginViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            // The logo is reloaded whenever logoUrl, the view model or a full rebind is flagged.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.logo, viewModelLogoUrlGetValue, false);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.marketingCopy, viewModelMarketingCopyGetValue);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            // The restore text and the subscribe button get their wrapper, or null, through the
            // throttled click adapter rather than a plain OnClickListener.
            com.norrivan.presentationcommon.core.binding.ViewBindingKt.setClickThrottledListener(this.mboundView9, viewModelOnRestoreButtonPressedJavaLangObjectNull);
            com.norrivan.presentationcommon.core.binding.ViewBindingKt.setClickThrottledListener(this.subscribeButton, viewModelOnSubscribeButtonPressedJavaLangObjectNull);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            // This receives either the flow's text, null, or the default call-to-action string
            // when the flow's text was empty.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subscribeButton, viewModelSubscribeButtonTextGetValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            com.norrivan.presentation.core.binding.ImageBindingKt.setImageResource(this.toggleSoundButton, viewModelSoundToggleIconGetValue);
        }
        // The included background binding runs its own pending bindings after this binding's views
        // are updated.
        executeBindingsOn(startupBackground);
    }
    // Listener Stub Implementations
    public static class Function0Impl implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        /**
         * The view model the subscribe action is forwarded to; it is overwritten on each rebind
         * through setValue.
         */
        private com.norrivan.presentation.startup.StartupContract.ViewModel value;
        public Function0Impl setValue(com.norrivan.presentation.startup.StartupContract.ViewModel value) {
            this.value = value;
            // Returning null for a null view model keeps a wrapper with no target from ever being
            // handed to an adapter.
            return (value == null) ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            // value is non-null here whenever this wrapper was handed out, because setValue
            // returns null otherwise.
            value.onSubscribeButtonPressed();
            return null;
        }
    }
    /**
     * Same pattern as Function0Impl, but it forwards to onRestoreButtonPressed and is used for the
     * restore text.
     */
    public static class Function0Impl1 implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        private com.norrivan.presentation.startup.StartupContract.ViewModel value;
        public Function0Impl1 setValue(com.norrivan.presentation.startup.StartupContract.ViewModel value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            value.onRestoreButtonPressed();
            return null;
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Ids come from the constructor: 1 toggles the sound, 2 browses, and 3, 4 and 5
        // (subscriber, login and arrow) all call login; an unknown id does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onSoundToggle();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.browse();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.login();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.login();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.login();
                }
                break;
            }
        }
    }
}
