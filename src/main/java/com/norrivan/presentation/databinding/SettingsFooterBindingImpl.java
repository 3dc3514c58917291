/*
 * Binds the settings footer to a SettingsContract.ViewModel, where two observable Boolean fields
 * drive visibility and two click callbacks forward to the model's login and logout handlers.
 * hasUser switches the buttons in opposite directions, and isEntitled hides the plain view at
 * index 3 when it is true. Field changes and setViewModel set bits in mDirtyFlags and request a
 * rebind; executeBindings takes the bits under the lock and re-applies only the views they affect.
 * Both click listeners share one dispatch method and are told apart by the source id each was
 * built with.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SettingsFooterBindingImpl extends SettingsFooterBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.view.View mboundView3;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public SettingsFooterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 views are mapped: 0 the root LinearLayout, 1 the login button, 2 the logout button, 3
        // the plain View whose visibility follows isEntitled.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SettingsFooterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observable slots: 0 for isEntitled and 1 for hasUser, the same slots onFieldChange
        // switches on.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            );
        this.btnLogin.setTag(null);
        this.btnLogout.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.view.View) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        mCallback6 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 on its own is enough, because every mask tested in executeBindings (0xd,
                // 0xe, 0x8) contains it.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 5 is the only variable accepted; any other id returns false.
        if (5 == variableId) {
            setViewModel((com.norrivan.presentation.settings.SettingsContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.settings.SettingsContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 marks the model; both field masks (0xd, 0xe) contain it, so a new model
            // re-registers both observables.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 and 1 match the ids passed to updateRegistration in executeBindings; other slots
        // return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsEntitled((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelHasUser((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsEntitled(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsEntitled, int fieldId) {
        // fieldId 0 means the field's value changed; any other property id is ignored and returns
        // false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHasUser(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelHasUser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the bits under the lock, so a change during the bind raises a new bit
        // and causes a further pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelHasUserGetBooleanValue = false;
        com.norrivan.presentation.settings.SettingsContract.ViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsEntitled = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelHasUser = null;
        boolean viewModelIsEntitledGetBooleanValue = false;
        int viewModelIsEntitledViewGONEViewVISIBLE = 0;
        int viewModelHasUserViewGONEViewVISIBLE = 0;
        int viewModelHasUserViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd = isEntitled 0x1 | model 0x4 | initial 0x8.
            if ((dirtyFlags & 0xdL) != 0) {
                    // read viewModel.isEntitled
                    viewModelIsEntitled = (viewModel != null) ? viewModel.isEntitled() : null;
                    // Observes the current model's isEntitled in slot 0; with no model it stays
                    // null, and safeUnbox turns that into false.
                    updateRegistration(0, viewModelIsEntitled);


                    // read viewModel.isEntitled.get()
                    viewModelIsEntitledGetBooleanValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsEntitled != null ? viewModelIsEntitled.get() : null);
                // 0x80/0x40 only record which branch was taken; nothing later in the method reads
                // them, and the same is true of 0x200/0x100 and 0x20/0x10 below.
                if((dirtyFlags & 0xdL) != 0) {
                    if(viewModelIsEntitledGetBooleanValue) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                    // read viewModel.isEntitled.get() ? View.GONE : View.VISIBLE
                    viewModelIsEntitledViewGONEViewVISIBLE = ((viewModelIsEntitledGetBooleanValue) ? (android.view.View.GONE) : android.view.View.VISIBLE);
            }
            // 0xe = hasUser 0x2 | model 0x4 | initial 0x8.
            if ((dirtyFlags & 0xeL) != 0) {

                    // read viewModel.hasUser
                    viewModelHasUser = (viewModel != null) ? viewModel.getHasUser() : null;
                    updateRegistration(1, viewModelHasUser);

                    // read viewModel.hasUser.get()
                    viewModelHasUserGetBooleanValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelHasUser != null ? viewModelHasUser.get() : null);
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelHasUserGetBooleanValue) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelHasUserGetBooleanValue) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                    // read viewModel.hasUser.get() ? View.GONE : View.VISIBLE
                    viewModelHasUserViewGONEViewVISIBLE = ((viewModelHasUserGetBooleanValue) ? (android.view.View.GONE) : android.view.View.VISIBLE);
                    // read viewModel.hasUser.get() ? View.VISIBLE : View.GONE
                    viewModelHasUserViewVISIBLEViewGONE = ((viewModelHasUserGetBooleanValue) ? (android.view.View.VISIBLE) : android.view.View.GONE);
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Both listeners are attached only on the initial pass, since the callbacks read
            // mViewModel at click time.
            this.btnLogin.setOnClickListener(mCallback5);
            this.btnLogout.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Example: hasUser true gives login GONE and logout VISIBLE; false, or no model, gives
            // login VISIBLE and logout GONE.
            this.btnLogin.setVisibility(viewModelHasUserViewGONEViewVISIBLE);
            this.btnLogout.setVisibility(viewModelHasUserViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // isEntitled true hides the view at index 3; false or unset shows it.
            this.mboundView3.setVisibility(viewModelIsEntitledViewGONEViewVISIBLE);
        }
    }
    // callback impls
    private void _internalCallbackOnClick2(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.norrivan.presentation.settings.SettingsContract.ViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // With no model set, a logout click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onLogoutClick();
        }
    }
    private void _internalCallbackOnClick1(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.norrivan.presentation.settings.SettingsContract.ViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // With no model set, a login click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onLoginClick();
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Any source id other than 1 or 2 matches no case and is ignored.
        switch(sourceId) {
            case 1: {
                _internalCallbackOnClick1(sourceId, callbackArg_0);
                break;
            }
            case 2: {
                _internalCallbackOnClick2(sourceId, callbackArg_0);
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isEntitled
        flag 1 (0x2L): viewModel.hasUser
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
