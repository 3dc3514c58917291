/*
 * Concrete binding for the startup screen: it pushes a StartupContract view model's StateFlow
 * values into the views and routes clicks back to that view model. Setting the view model, a flow
 * emission and invalidateAll each OR or set a bit in mDirtyFlags under the object lock and request
 * a rebind. executeBindings later takes and clears those bits and updates only the views whose
 * mask matches. Each of the five flows is registered under its own local field id, so its changes
 * come back through onFieldChange. Plain clicks go through numbered callbacks into
 * _internalCallbackOnClick, while restore and subscribe use throttled Function0 wrappers.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Implements the callback Listener so each numbered OnClickListener built in the constructor calls
 * back into _internalCallbackOnClick with its source id.
 */
public class FragmentStartupBindingImpl extends FragmentStartupBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    private static final  ViewDataBinding.IncludedLayouts sIncludes;
    private static final  SparseIntArray sViewsWithIds;
    static {
        // Eleven bound slots in all. The included startup_background layout inside root slot 0 is
        // mapped to slot 10, which the constructor casts to StartupBackgroundBinding.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0
            , new String[] {"startup_background"}
            , new int[] {10}
            , new int[] {com.norrivan.presentation.R.layout.startup_background});
        // No views are found by id alone; every bound view comes from the tagged slots above.
        sViewsWithIds = null;
    }
    // views
    private final ConstraintLayout mboundView0;
    /**
     * Slot 9 has no public field. It shares the canLogin visibility and carries the throttled
     * restore click.
     */
    private final TextView mboundView9;
    // variables
    private Function0Impl mViewModelOnSubscribeButtonPressedKotlinJvmFunctionsFunction0;
    /**
     * Both wrappers are created lazily on the first pass with a non-null view model and then
     * reused, with only their stored view model replaced.
     */
    private Function0Impl1 mViewModelOnRestoreButtonPressedKotlinJvmFunctionsFunction0;
    // listeners
    private final android.view.View.OnClickListener mCallback17;
    /**
     * Each listener is built once in the constructor with a fixed source id, and
     * _internalCallbackOnClick maps that id to a view model call.
     */
    private final android.view.View.OnClickListener mCallback15;
    private final android.view.View.OnClickListener mCallback16;
    private final android.view.View.OnClickListener mCallback14;
    private final android.view.View.OnClickListener mCallback18;

    public FragmentStartupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
        View root) {
        // mapBindings walks the inflated tree and fills an array of 11 slots, which the private
        // constructor then casts into typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentStartupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
        View root,
        Object[] bindings) {
        // The count of 6 covers local field ids 0 to 5. Ids 0 to 3 and 5 are view model flows and
        // id 4 is the included background binding, matching the cases in onFieldChange.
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
        // Clears the tags the layout put on each bound view once mapBindings has used them to
        // locate the views.
        this.arrowRight.setTag(null);
        this.browse.setTag(null);
        this.login.setTag(null);
        this.logo.setTag(null);
        this.marketingCopy.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        // Registers the included background binding as a child of this one.
        setContainedBinding(this.startupBackground);
        this.startupSubscriber.setTag(null);
        this.subscribeButton.setTag(null);
        this.toggleSoundButton.setTag(null);
        // Stores this binding on the root view so a later lookup on that view finds it.
        setRootTag(root);
        // listeners
        mCallback17 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 4);
        // Source ids: 1 is the sound toggle, 2 browse, 3 the startup subscriber text, 4 login, 5
        // the arrow.
        mCallback15 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 2);
        mCallback16 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 3);
        mCallback14 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        mCallback18 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 5);
        // Marks everything dirty so the first pass sets every view and attaches the click
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x80 is the all bit and every mask tested in
                // executeBindings includes it, so any narrower bits pending here are covered
                // anyway.
                mDirtyFlags = 128L;
        }
        // The included binding is invalidated as well, because this binding only runs it through
        // executeBindingsOn.
        startupBackground.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Work is pending if this binding has dirty bits or the included background binding does.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (startupBackground.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 5, the view model, is accepted. Any other id returns false, telling the
        // caller it was not set here.
        if (5 == variableId) {
            setViewModel((com.norrivan.presentation.startup.StartupContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(com.norrivan.presentation.startup.StartupContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x40 makes the next pass re-read and re-register every flow and rebuild the
            // throttled handlers. The plain click listeners are not reattached because they read
            // mViewModel when clicked.
            mDirtyFlags |= 0x40L;
        }
        // Uses id 5, the same id setVariable accepts, so observers of this binding see the view
        // model change.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included binding observes lifecycle-aware sources with the same owner.
        startupBackground.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by local field id, which is the same id given to updateStateFlowRegistration
        // for that flow, and each handler sets one dirty bit. For example, a new logoUrl value
        // arrives as id 1, sets 0x2, and the next pass runs only the 0xc2 blocks.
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
    private boolean onChangeViewModelCanLogin(kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> ViewModelCanLogin, int fieldId) {
        // Only fieldId 0 counts as a change. Any other id returns false and marks nothing dirty.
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
        // Sets 0x10 when the included background binding reports a change.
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
        // Takes and clears the bits under the lock. A change that arrives mid-pass then sets fresh
        // bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelCanLoginViewVISIBLEViewGONE = 0;
        Function0Impl viewModelSubscribeClickKotlin = null;
        Function0Impl1 viewModelRestoreClickKotlin = null;
        java.lang.String viewModelLogoUrlGetValue = null;
        java.lang.String viewModelMarketingCopyGetValue = null;
        int viewModelSoundToggleIconGetValue = 0;
        java.lang.String subscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmpty = null;
        // Reads the field once so every step of this pass works on the same view model, even if
        // setViewModel runs meanwhile.
        com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;

        // 0xef covers every bit that needs a value read (0x1, 0x2, 0x4, 0x8, 0x20, 0x40, 0x80) and
        // leaves out the background bit 0x10.
        if ((dirtyFlags & 0xefL) != 0) {


            // 0xc1 means canLogin emitted, the view model was replaced, or everything was
            // invalidated.
            if ((dirtyFlags & 0xc1L) != 0) {

                    kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> viewModelCanLogin = null;
                    if (viewModel != null) {
                        // read viewModel.canLogin
                        viewModelCanLogin = viewModel.getCanLogin();
                    }
                    // Registers this binding on the current canLogin flow under local field 0, so
                    // later emissions arrive through onFieldChange. Running this on every view
                    // model change keeps the registration on the current view model's flow.
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 0, viewModelCanLogin);


                    // read ViewModel.canLogin.getValue()
                    java.lang.Boolean viewModelCanLoginGetValue = null;
                    if ((viewModelCanLogin != null)) {
                        viewModelCanLoginGetValue = (viewModelCanLogin.getValue());
                    }
                    // read safeUnbox(ViewModel.canLogin.getValue())
                    boolean viewModelCanLoginGetValueJavaLangObjectNull = safeUnbox(viewModelCanLoginGetValue);
                // Records true as 0x800 and false as 0x400. safeUnbox turns a null Boolean into
                // false, so a missing view model or a null value hides the login views.
                if((dirtyFlags & 0xc1L) != 0) {
                    if(viewModelCanLoginGetValueJavaLangObjectNull) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read (safeUnbox(ViewModel.canLogin.getValue()))?(View.VISIBLE):(View.GONE)
                    viewModelCanLoginViewVISIBLEViewGONE = ((viewModelCanLoginGetValueJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The throttled handlers depend only on the view model reference, so they are rebuilt
            // just for 0x40 or 0x80. With a null view model both stay null.
            if (((dirtyFlags & 0xc0L) != 0)) {
                if (viewModel != null) {
                    // read viewModel::onSubscribeButtonPressed
                    viewModelSubscribeClickKotlin = (((mViewModelOnSubscribeButtonPressedKotlinJvmFunctionsFunction0 == null) ? (mViewModelOnSubscribeButtonPressedKotlinJvmFunctionsFunction0 = new Function0Impl()) : mViewModelOnSubscribeButtonPressedKotlinJvmFunctionsFunction0).setValue(viewModel));
                    // read viewModel::onRestoreButtonPressed
                    viewModelRestoreClickKotlin = (((mViewModelOnRestoreButtonPressedKotlinJvmFunctionsFunction0 == null) ? (mViewModelOnRestoreButtonPressedKotlinJvmFunctionsFunction0 = new Function0Impl1()) : mViewModelOnRestoreButtonPressedKotlinJvmFunctionsFunction0).setValue(viewModel));
                }
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelLogoUrl = null;
                    if (viewModel != null) {
                        // read viewModel.logoUrl
                        viewModelLogoUrl = viewModel.getLogoUrl();
                    }
                    // Same registration under local field 1. Without a view model the URL stays
                    // null and is still passed to loadImage.
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelLogoUrl);


                    // read ViewModel.logoUrl.getValue()
                    if ((viewModelLogoUrl != null)) {
                        viewModelLogoUrlGetValue = (viewModelLogoUrl.getValue());
                    }
            }
            if ((dirtyFlags & 0xc4L) != 0) {

                    kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelMarketingCopy = null;
                    if (viewModel != null) {
                        // read viewModel.marketingCopy
                        viewModelMarketingCopy = viewModel.getMarketingCopy();
                    }
                    // Same registration under local field 2. A null flow or value leaves the text
                    // null.
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 2, viewModelMarketingCopy);


                    // read ViewModel.marketingCopy.getValue()
                    if ((viewModelMarketingCopy != null)) {
                        viewModelMarketingCopyGetValue = (viewModelMarketingCopy.getValue());
                    }
            }
            if ((dirtyFlags & 0xc8L) != 0) {

                    kotlinx.coroutines.flow.StateFlow<java.lang.Integer> viewModelSoundToggleIcon = null;
                    if (viewModel != null) {
                        // read viewModel.soundToggleIcon
                        viewModelSoundToggleIcon = viewModel.getSoundToggleIcon();
                    }
                    // Same registration under local field 3. safeUnbox maps a null Integer to 0,
                    // which is then passed to setImageResource.
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 3, viewModelSoundToggleIcon);


                    // read ViewModel.soundToggleIcon.getValue()
                    java.lang.Integer viewModelSoundToggleIconJavaLangObjectNullSafeUnboxViewModelSoundToggleIconGetValue = null;
                    if ((viewModelSoundToggleIcon != null)) {
                        viewModelSoundToggleIconJavaLangObjectNullSafeUnboxViewModelSoundToggleIconGetValue = (viewModelSoundToggleIcon.getValue());
                    }
                    // read safeUnbox(ViewModel.soundToggleIcon.getValue())
                    viewModelSoundToggleIconGetValue = safeUnbox(viewModelSoundToggleIconJavaLangObjectNullSafeUnboxViewModelSoundToggleIconGetValue);
            }
            if ((dirtyFlags & 0xe0L) != 0) {

                    kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelSubscribeButtonTextJavaLangString = null;
                    if (viewModel != null) {
                        // read viewModel.subscribeButtonText
                        viewModelSubscribeButtonTextJavaLangString = viewModel.getSubscribeButtonText();
                    }
                    // Same registration under local field 5, the id onFieldChange maps to the
                    // subscribe text.
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 5, viewModelSubscribeButtonTextJavaLangString);


                    // read ViewModel.subscribeButtonText.getValue()
                    java.lang.String viewModelSubscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmptyViewModelSubscribeButtonTextJavaLangString = null;
                    if ((viewModelSubscribeButtonTextJavaLangString != null)) {
                        viewModelSubscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmptyViewModelSubscribeButtonTextJavaLangString = (viewModelSubscribeButtonTextJavaLangString.getValue());
                    }
                    // read ViewModel.subscribeButtonText.getValue().empty
                    boolean viewModelSubscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmpty = false;
                    // A null text leaves the empty flag false, so the button text becomes null
                    // rather than the fallback string.
                    if ((viewModelSubscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmptyViewModelSubscribeButtonTextJavaLangString) != null) {
                        viewModelSubscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmpty = (viewModelSubscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmptyViewModelSubscribeButtonTextJavaLangString).isEmpty();
                    }
                    // Records empty as 0x200 and non-empty as 0x100. For example, "" gives the
                    // startup_subscribe_cta string, "Join" is used as is, and null stays null.
                    if((dirtyFlags & 0xe0L) != 0) {
                        if(viewModelSubscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmpty) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }
                    // read viewModel.subscribeButtonText.getValue().empty?@string/startup_subscribe_cta:ViewModel.subscribeButtonText.getValue()
                    subscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmpty = ((viewModelSubscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmpty) ? (this.subscribeButton.getResources().getString(com.norrivan.presentation.R.string.startup_subscribe_cta)) : (viewModelSubscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmptyViewModelSubscribeButtonTextJavaLangString));
            }
        }
        // batch finished
        if ((dirtyFlags & 0xc1L) != 0) {
            // canLogin drives four views together: true gives VISIBLE, false or null gives GONE.
            this.arrowRight.setVisibility(viewModelCanLoginViewVISIBLEViewGONE);
            this.login.setVisibility(viewModelCanLoginViewVISIBLEViewGONE);
            this.mboundView9.setVisibility(viewModelCanLoginViewVISIBLEViewGONE);
            this.startupSubscriber.setVisibility(viewModelCanLoginViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x80L) != 0) {
            // Attached only on a full invalidate, which the constructor triggers.
            this.arrowRight.setOnClickListener(mCallback18);
            this.browse.setOnClickListener(mCallback15);
            this.login.setOnClickListener(mCallback17);
            this.startupSubscriber.setOnClickListener(mCallback16);
            this.toggleSoundButton.setOnClickListener(mCallback14);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            // Runs only when the logo flow or the view model changed, so other emissions do not
            // reload the image.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.logo, viewModelLogoUrlGetValue, false);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.marketingCopy, viewModelMarketingCopyGetValue);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            // Both receive null when no view model is set.
            com.norrivan.presentationcommon.core.binding.ViewBindingKt.setClickThrottledListener(this.mboundView9, viewModelRestoreClickKotlin);
            com.norrivan.presentationcommon.core.binding.ViewBindingKt.setClickThrottledListener(this.subscribeButton, viewModelSubscribeClickKotlin);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subscribeButton, subscribeButtonTextJavaLangStringViewModelSubscribeButtonTextEmpty);
        }
        // Runs only when the sound icon flow or the view model changed.
        if ((dirtyFlags & 0xc8L) != 0) {
            com.norrivan.presentation.core.binding.ImageBindingKt.setImageResource(this.toggleSoundButton, viewModelSoundToggleIconGetValue);
        }
        // The included background binding is run on every pass, whatever the dirty bits.
        executeBindingsOn(startupBackground);
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mViewModel once into a local and does nothing if it is null. Ids 3, 4
        // and 5 all call login.
        switch(sourceId) {
            case 4: {
                // localize variables for thread safety
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.login();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    // Source 2 is the browse text.
                    viewModel.browse();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.login();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    // Source 1 is the sound toggle image.
                    viewModel.onSoundToggle();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // viewModel
                com.norrivan.presentation.startup.StartupContract.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.login();
                }
                break;
            }
        }
    }
    /**
     * Adapts viewModel::onSubscribeButtonPressed to a Kotlin Function0 for
     * setClickThrottledListener. setValue returns null for a null view model, so the caller then
     * gets no handler.
     */
    public static class Function0Impl implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        private com.norrivan.presentation.startup.StartupContract.ViewModel value;
        public Function0Impl setValue(com.norrivan.presentation.startup.StartupContract.ViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            // Relies on setValue having stored a non-null view model; executeBindings only hands
            // out the wrapper in that case.
            value.onSubscribeButtonPressed();
            return null;
        }
    }
    /**
     * Same contract as Function0Impl, but invoke calls onRestoreButtonPressed, the handler bound
     * to the slot 9 view.
     */
    public static class Function0Impl1 implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        private com.norrivan.presentation.startup.StartupContract.ViewModel value;
        public Function0Impl1 setValue(com.norrivan.presentation.startup.StartupContract.ViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public kotlin.Unit invoke() {
            value.onRestoreButtonPressed();
            return null;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
