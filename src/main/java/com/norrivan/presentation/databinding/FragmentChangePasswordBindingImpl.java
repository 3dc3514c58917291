/*
 * Binds a change-password screen to a ChangePasswordContract.ViewModel. Three password EditTexts
 * stay in two-way sync with the model's ObservableField strings, four error strings set the text
 * and visibility of their views, and seven click targets forward to the model. setViewModel,
 * onFieldChange and invalidateAll only record bits in mDirtyFlags under this object's lock and ask
 * for a rebind. executeBindings later takes and clears those bits, re-reads and re-registers each
 * observable whose mask matches, then writes the views. Edits flow back through the three
 * InverseBindingListener fields, and clicks arrive in _internalCallbackOnClick keyed by source id.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;

public class FragmentChangePasswordBindingImpl extends FragmentChangePasswordBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Puts four views that carry an id but no binding expression in slots 18 to 21 of the
        // bindings array; the constructor reads slots 0 to 17 for the other views it keeps.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.change_password_title, 18);
        sViewsWithIds.put(R.id.confirm_current_password_label, 19);
        sViewsWithIds.put(R.id.new_password_label, 20);
        sViewsWithIds.put(R.id.confirm_new_password_label, 21);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    /**
     * mboundView13, mboundView2 and mboundView8 have no id of their own; they are kept only so
     * executeBindings can set their visibility, to match the confirm-new, global and new-password
     * error messages in that order.
     */
    @NonNull
    private final android.view.View mboundView13;
    @NonNull
    private final android.view.View mboundView2;
    @NonNull
    private final android.view.View mboundView8;
    // listeners
    private final android.view.View.OnClickListener mCallback6;
    /**
     * Each wrapper's name suffix is three more than the source id it is built with in the
     * constructor: mCallback4 carries id 1 and mCallback10 carries id 7.
     */
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback10;
    private final android.view.View.OnClickListener mCallback7;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener confirmCurrentPasswordInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the user edits confirmCurrentPasswordInput; it reads the view's current text
        // and stores it in viewModel.currentPassword.
        @Override
        public void onChange() {
            // Inverse of viewModel.currentPassword
            //         is viewModel.currentPassword.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(confirmCurrentPasswordInput);
            // viewModel
            com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;
            // viewModel.currentPassword
            androidx.databinding.ObservableField<java.lang.String> viewModelCurrentPassword = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.currentPassword != null
            boolean viewModelCurrentPasswordJavaLangObjectNull = false;



            // If the view model or its field is null, the edit is dropped and nothing is written.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelCurrentPassword = viewModel.getCurrentPassword();

                viewModelCurrentPasswordJavaLangObjectNull = (viewModelCurrentPassword) != (null);
                if (viewModelCurrentPasswordJavaLangObjectNull) {




                    // set() notifies the field's observers, which lands in
                    // onChangeViewModelCurrentPassword and sets bit 0x1. The rebind that follows
                    // writes the same text back, and TextViewBindingAdapter.setText skips text
                    // equal to what the view already shows.
                    viewModelCurrentPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener confirmNewPasswordInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same pattern as the listener above, but for confirmNewPasswordInput and
        // viewModel.confirmNewPassword, whose change sets bit 0x8.
        @Override
        public void onChange() {
            // Inverse of viewModel.confirmNewPassword
            //         is viewModel.confirmNewPassword.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(confirmNewPasswordInput);
            // viewModel.confirmNewPassword
            androidx.databinding.ObservableField<java.lang.String> viewModelConfirmNewPassword = null;
            // viewModel
            com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.confirmNewPassword != null
            boolean viewModelConfirmNewPasswordJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelConfirmNewPassword = viewModel.getConfirmNewPassword();

                viewModelConfirmNewPasswordJavaLangObjectNull = (viewModelConfirmNewPassword) != (null);
                if (viewModelConfirmNewPasswordJavaLangObjectNull) {




                    viewModelConfirmNewPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener newPasswordInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same pattern again, for newPasswordInput and viewModel.newPassword, whose change sets
        // bit 0x20.
        @Override
        public void onChange() {
            // Inverse of viewModel.newPassword
            //         is viewModel.newPassword.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(newPasswordInput);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.newPassword != null
            boolean viewModelNewPasswordJavaLangObjectNull = false;
            // viewModel.newPassword
            androidx.databinding.ObservableField<java.lang.String> viewModelNewPassword = null;
            // viewModel
            com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelNewPassword = viewModel.getNewPassword();

                viewModelNewPasswordJavaLangObjectNull = (viewModelNewPassword) != (null);
                if (viewModelNewPasswordJavaLangObjectNull) {




                    viewModelNewPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flags: bits 0-6 the view model's observable fields, bit 7 viewModel, bit 8 rebind all,
    // bits 9-16 the empty / non-empty branches of the error messages
    private long mDirtyFlags = -1L;

    /**
     * Gives mapBindings 22 slots, one per view index used in this class, then hands the filled
     * array to the private constructor.
     */
    public FragmentChangePasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentChangePasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 is the number of observable slots, matching the registration ids 0 to 6 that
        // onFieldChange switches on. The order of the casts fixes which bindings slot each named
        // view field of the base class receives.
        super(bindingComponent, root, 7
            , (android.widget.TextView) bindings[18]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[14]
            , (android.widget.EditText) bindings[12]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[20]
            , (android.widget.Button) bindings[17]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[10]
            );
        // Clears the tags that mapBindings used to find views, so the views hold no stale layout
        // tags; setRootTag then links the root view to this binding.
        this.confirmCurrentPasswordInput.setTag(null);
        this.confirmNewPasswordErrorMessage.setTag(null);
        this.confirmNewPasswordInput.setTag(null);
        this.errorMissMatchPassword.setTag(null);
        this.globalErrorMessage.setTag(null);
        this.hideConfirmPassword.setTag(null);
        this.hideCurrentPassword.setTag(null);
        this.hideNewPassword.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView13 = (android.view.View) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView2 = (android.view.View) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView8 = (android.view.View) bindings[8];
        this.mboundView8.setTag(null);
        this.newPasswordErrorMessage.setTag(null);
        this.newPasswordInput.setTag(null);
        this.saveNewPasswordButton.setTag(null);
        this.showConfirmPassword.setTag(null);
        this.showCurrentPassword.setTag(null);
        this.showNewPassword.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 3);
        // Each wrapper is built with this binding and the id that _internalCallbackOnClick
        // switches on; they are attached to the buttons only in the full-rebind branch of
        // executeBindings.
        mCallback9 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 6);
        mCallback5 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 2);
        mCallback8 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 5);
        mCallback4 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        mCallback10 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 7);
        mCallback7 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 4);
        // Comes last, after the listener fields exist, because the first executeBindings attaches
        // them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: this replaces the -1 start value and any pending bits
                // with bit 8 alone. Every mask in executeBindings contains 0x100, so the next pass
                // re-reads all seven fields and also attaches the watchers and click listeners.
                mDirtyFlags = 0x100L;
        }
        // Only schedules executeBindings; no view is touched here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is pending, including bits that are read but never written
            // to a view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the viewModel id is accepted; any other id returns false so the caller knows this
        // binding has no such variable.
        boolean variableSet = true;
        // 12: id of the viewModel variable
        if (12 == variableId) {
            setViewModel((com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel ViewModel) {
        // The new model is stored before bit 0x80 is raised. That bit is part of every read mask,
        // so the next pass fetches all seven fields from the new model and moves each registration
        // slot to them. It is not part of 0x100, so the listeners are not attached again; they
        // read mViewModel when they fire and so reach the new model anyway.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        // Tells observers of this binding that its bindable viewModel property (id 12) changed.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0
        // currentPassword, 1 confirm error, 2 mismatch error, 3 confirmNewPassword, 4 new-password
        // error, 5 newPassword, 6 global error. An unknown slot returns false and records nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCurrentPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelConfirmNewPasswordErrorMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelMissMatchError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelConfirmNewPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelNewPasswordErrorMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelNewPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelGlobalErrorMessages((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCurrentPassword(androidx.databinding.ObservableField<java.lang.String> ViewModelCurrentPassword, int fieldId) {
        // fieldId 0 is the whole-object change that ObservableField.set reports; any other id is
        // ignored. Returning true lets the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConfirmNewPasswordErrorMessage(androidx.databinding.ObservableField<java.lang.String> ViewModelConfirmNewPasswordErrorMessage, int fieldId) {
        // Bit 0x2 is picked up by the 0x182 mask, which re-reads the confirm-new-password error
        // and its visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMissMatchError(androidx.databinding.ObservableField<java.lang.String> ViewModelMissMatchError, int fieldId) {
        // Bit 0x4 is picked up by the 0x184 mask for the mismatch error.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConfirmNewPassword(androidx.databinding.ObservableField<java.lang.String> ViewModelConfirmNewPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNewPasswordErrorMessage(androidx.databinding.ObservableField<java.lang.String> ViewModelNewPasswordErrorMessage, int fieldId) {
        // Bit 0x10 is picked up by the 0x190 mask for the new-password error.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNewPassword(androidx.databinding.ObservableField<java.lang.String> ViewModelNewPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGlobalErrorMessages(androidx.databinding.ObservableField<java.lang.String> ViewModelGlobalErrorMessages, int fieldId) {
        // Bit 0x40 is picked up by the 0x1c0 mask for the global error.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The pending bits are copied and cleared under the same lock the setters use. A change
        // that arrives while the rest of this method runs sets a fresh bit for the next pass, so
        // it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelCurrentPassword = null;
        java.lang.String viewModelConfirmNewPasswordErrorMessage = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelCurrentPassword1 = null;
        java.lang.String viewModelMissMatchError = null;
        java.lang.String viewModelConfirmNewPassword = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelConfirmNewPasswordErrorMessage1 = null;
        int viewModelGlobalErrorMessagesEmptyViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelConfirmNewPassword1 = null;
        int viewModelConfirmNewPasswordErrorMessageEmptyViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelNewPasswordErrorMessage1 = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelNewPassword = null;
        int viewModelNewPasswordErrorMessageEmptyViewGONEViewVISIBLE = 0;
        // mViewModel is read once, so every block in this pass uses the same model even if
        // setViewModel runs meanwhile.
        com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;
        java.lang.String viewModelNewPasswordErrorMessage = null;
        java.lang.String viewModelGlobalErrorMessages = null;
        java.lang.String viewModelNewPassword1 = null;
        boolean viewModelGlobalErrorMessagesEmpty = false;
        int viewModelMissMatchErrorEmptyViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelMissMatchError1 = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelGlobalErrorMessages1 = null;
        boolean viewModelConfirmNewPasswordErrorMessageEmpty = false;
        boolean viewModelNewPasswordErrorMessageEmpty = false;
        boolean viewModelMissMatchErrorEmpty = false;

        // 0x1ff covers bits 0 to 8: any field change, a new view model or a full rebind. Only then
        // is anything read from the model.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x181 is 0x100 | 0x80 | 0x1: a full rebind, a new view model, or a change in
            // currentPassword. For example, a setViewModel call gives 0x80, and 0x80 & 0x181 is
            // not 0, so this block runs.
            if ((dirtyFlags & 0x181L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.currentPassword
                        viewModelCurrentPassword1 = viewModel.getCurrentPassword();
                    }
                    // Registers slot 0 even when the field is null, which moves the slot off the
                    // previous model's field, so that field no longer triggers onFieldChange.
                    updateRegistration(0, viewModelCurrentPassword1);


                    // With no model or no field the text stays null, and setText below receives
                    // null.
                    if (viewModelCurrentPassword1 != null) {
                        // read viewModel.currentPassword.get()
                        viewModelCurrentPassword = viewModelCurrentPassword1.get();
                    }
            }
            if ((dirtyFlags & 0x182L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.confirmNewPasswordErrorMessage
                        viewModelConfirmNewPasswordErrorMessage1 = viewModel.getConfirmNewPasswordErrorMessage();
                    }
                    updateRegistration(1, viewModelConfirmNewPasswordErrorMessage1);


                    if (viewModelConfirmNewPasswordErrorMessage1 != null) {
                        // read viewModel.confirmNewPasswordErrorMessage.get()
                        viewModelConfirmNewPasswordErrorMessage = viewModelConfirmNewPasswordErrorMessage1.get();
                    }


                // A null message skips isEmpty, so the flag stays false and the view ends up
                // VISIBLE. An empty string gives GONE, and any other text gives VISIBLE.
                if ((viewModelConfirmNewPasswordErrorMessage) != (null)) {



                    // read viewModel.confirmNewPasswordErrorMessage!empty
                    viewModelConfirmNewPasswordErrorMessageEmpty = viewModelConfirmNewPasswordErrorMessage.isEmpty();
                }
                if((dirtyFlags & 0x182L) != 0) {
                    if(viewModelConfirmNewPasswordErrorMessageEmpty) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read viewModel.confirmNewPasswordErrorMessage!empty ? View.GONE : View.VISIBLE
                    viewModelConfirmNewPasswordErrorMessageEmptyViewGONEViewVISIBLE = ((viewModelConfirmNewPasswordErrorMessageEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x184 is 0x100 | 0x80 | 0x4, the mismatch error; its visibility follows the same
            // null, empty and text rule as above.
            if ((dirtyFlags & 0x184L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.missMatchError
                        viewModelMissMatchError1 = viewModel.getMissMatchError();
                    }
                    updateRegistration(2, viewModelMissMatchError1);


                    if (viewModelMissMatchError1 != null) {
                        // read viewModel.missMatchError.get()
                        viewModelMissMatchError = viewModelMissMatchError1.get();
                    }


                if ((viewModelMissMatchError) != (null)) {



                    // read viewModel.missMatchError!empty
                    viewModelMissMatchErrorEmpty = viewModelMissMatchError.isEmpty();
                }
                if((dirtyFlags & 0x184L) != 0) {
                    if(viewModelMissMatchErrorEmpty) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }


                    // read viewModel.missMatchError!empty ? View.GONE : View.VISIBLE
                    viewModelMissMatchErrorEmptyViewGONEViewVISIBLE = ((viewModelMissMatchErrorEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x188 is 0x100 | 0x80 | 0x8, the confirmNewPassword text; it is only read here, with
            // no visibility rule.
            if ((dirtyFlags & 0x188L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.confirmNewPassword
                        viewModelConfirmNewPassword1 = viewModel.getConfirmNewPassword();
                    }
                    updateRegistration(3, viewModelConfirmNewPassword1);


                    if (viewModelConfirmNewPassword1 != null) {
                        // read viewModel.confirmNewPassword.get()
                        viewModelConfirmNewPassword = viewModelConfirmNewPassword1.get();
                    }
            }
            // 0x190 is 0x100 | 0x80 | 0x10, the new-password error.
            if ((dirtyFlags & 0x190L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.newPasswordErrorMessage
                        viewModelNewPasswordErrorMessage1 = viewModel.getNewPasswordErrorMessage();
                    }
                    updateRegistration(4, viewModelNewPasswordErrorMessage1);


                    if (viewModelNewPasswordErrorMessage1 != null) {
                        // read viewModel.newPasswordErrorMessage.get()
                        viewModelNewPasswordErrorMessage = viewModelNewPasswordErrorMessage1.get();
                    }


                if ((viewModelNewPasswordErrorMessage) != (null)) {



                    // read viewModel.newPasswordErrorMessage!empty
                    viewModelNewPasswordErrorMessageEmpty = viewModelNewPasswordErrorMessage.isEmpty();
                }
                if((dirtyFlags & 0x190L) != 0) {
                    if(viewModelNewPasswordErrorMessageEmpty) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read viewModel.newPasswordErrorMessage!empty ? View.GONE : View.VISIBLE
                    viewModelNewPasswordErrorMessageEmptyViewGONEViewVISIBLE = ((viewModelNewPasswordErrorMessageEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // In this block the names are reversed from the others: viewModelNewPassword is the
            // ObservableField and viewModelNewPassword1 is its String. Keep this in mind when
            // editing either one.
            if ((dirtyFlags & 0x1a0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.newPassword
                        viewModelNewPassword = viewModel.getNewPassword();
                    }
                    updateRegistration(5, viewModelNewPassword);


                    if (viewModelNewPassword != null) {
                        // read viewModel.newPassword.get()
                        viewModelNewPassword1 = viewModelNewPassword.get();
                    }
            }
            // 0x1c0 is 0x100 | 0x80 | 0x40, the global error message, registered in slot 6.
            if ((dirtyFlags & 0x1c0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.globalErrorMessages
                        viewModelGlobalErrorMessages1 = viewModel.getGlobalErrorMessages();
                    }
                    updateRegistration(6, viewModelGlobalErrorMessages1);


                    if (viewModelGlobalErrorMessages1 != null) {
                        // read viewModel.globalErrorMessages.get()
                        viewModelGlobalErrorMessages = viewModelGlobalErrorMessages1.get();
                    }


                if ((viewModelGlobalErrorMessages) != (null)) {



                    // read viewModel.globalErrorMessages!empty
                    viewModelGlobalErrorMessagesEmpty = viewModelGlobalErrorMessages.isEmpty();
                }
                if((dirtyFlags & 0x1c0L) != 0) {
                    if(viewModelGlobalErrorMessagesEmpty) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read viewModel.globalErrorMessages!empty ? View.GONE : View.VISIBLE
                    viewModelGlobalErrorMessagesEmptyViewGONEViewVISIBLE = ((viewModelGlobalErrorMessagesEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // Views are written only after every read above, and each write uses the same mask as its
        // read, so a view is touched only when its source may have changed.
        if ((dirtyFlags & 0x181L) != 0) {

            // setText ignores text equal to what the view already shows, so echoing back a value
            // the inverse listener just stored does not reset the cursor.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmCurrentPasswordInput, viewModelCurrentPassword);
        }
        // Runs only on a full rebind (bit 8), so watchers and click listeners are attached once
        // rather than on every field change; setViewModel alone does not reach this block.
        if ((dirtyFlags & 0x100L) != 0) {

            // Only the last argument is set: the inverse listener that copies typed text into the
            // model; the before, on and after callbacks are null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.confirmCurrentPasswordInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, confirmCurrentPasswordInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.confirmNewPasswordInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, confirmNewPasswordInputandroidTextAttrChanged);
            // Source ids per button: showCurrent 1, hideCurrent 2, showNew 3, hideNew 4,
            // showConfirm 5, hideConfirm 6, save 7.
            this.hideConfirmPassword.setOnClickListener(mCallback9);
            this.hideCurrentPassword.setOnClickListener(mCallback5);
            this.hideNewPassword.setOnClickListener(mCallback7);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.newPasswordInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, newPasswordInputandroidTextAttrChanged);
            this.saveNewPasswordButton.setOnClickListener(mCallback10);
            this.showConfirmPassword.setOnClickListener(mCallback8);
            this.showCurrentPassword.setOnClickListener(mCallback4);
            this.showNewPassword.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmNewPasswordErrorMessage, viewModelConfirmNewPasswordErrorMessage);
            // The error text view and mboundView13 always take the same visibility, so they show
            // and hide together.
            this.confirmNewPasswordErrorMessage.setVisibility(viewModelConfirmNewPasswordErrorMessageEmptyViewGONEViewVISIBLE);
            this.mboundView13.setVisibility(viewModelConfirmNewPasswordErrorMessageEmptyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmNewPasswordInput, viewModelConfirmNewPassword);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            // errorMissMatchPassword has no companion view; only its own text and visibility
            // change.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.errorMissMatchPassword, viewModelMissMatchError);
            this.errorMissMatchPassword.setVisibility(viewModelMissMatchErrorEmptyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            // globalErrorMessage and mboundView2 share one visibility value.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.globalErrorMessage, viewModelGlobalErrorMessages);
            this.globalErrorMessage.setVisibility(viewModelGlobalErrorMessagesEmptyViewGONEViewVISIBLE);
            this.mboundView2.setVisibility(viewModelGlobalErrorMessagesEmptyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            // mboundView8 follows the new-password error's visibility, just as mboundView13
            // follows the confirm error.
            this.mboundView8.setVisibility(viewModelNewPasswordErrorMessageEmptyViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.newPasswordErrorMessage, viewModelNewPasswordErrorMessage);
            this.newPasswordErrorMessage.setVisibility(viewModelNewPasswordErrorMessageEmptyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            // Writes the String half of the newPassword pair, not the ObservableField.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.newPasswordInput, viewModelNewPassword1);
        }
    }
    // click callbacks, dispatched by source id
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Ids 1 and 2 both call onShowHideCurrentPasswordClicked, so the show and hide buttons of
        // a field reach the same model method; 3 and 4 do this for the new password and 5 and 6
        // for the confirmation. If no view model is set, the click is ignored.
        switch(sourceId) {
            case 1: {
                // viewModel
                com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onShowHideCurrentPasswordClicked();
                }
                break;
            }
            case 2: {
                // viewModel
                com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onShowHideCurrentPasswordClicked();
                }
                break;
            }
            case 3: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onShowHideNewPasswordClicked();
                }
                break;
            }
            case 4: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onShowHideNewPasswordClicked();
                }
                break;
            }
            case 5: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onShowHideConfirmPasswordClicked();
                }
                break;
            }
            case 6: {
                // viewModel
                com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onShowHideConfirmPasswordClicked();
                }
                break;
            }
            case 7: {
                // viewModel
                com.norrivan.presentation.settings.profile.ChangePasswordContract.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // onSave takes no arguments and reads nothing from the views; the typed
                    // passwords have already reached the model through the inverse listeners.
                    viewModel.onSave();
                }
                break;
            }
        }
    }
}
