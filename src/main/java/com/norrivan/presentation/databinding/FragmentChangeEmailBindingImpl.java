/*
 * Keeps the change-email screen's views and a ChangeEmailContract.ViewModel in step in both
 * directions. Six observable string fields on the view model are watched: the current, new and
 * confirmation emails, plus three error messages. A change to one sets one bit in mDirtyFlags and
 * asks for a rebind. executeBindings later reads those bits, recomputes only the affected values
 * and pushes them into text and visibility. Going the other way, three InverseBindingListener
 * objects copy typed text back into the matching fields, and a save-button click reaches
 * viewModel.onSave() through _internalCallbackOnClick.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;

public class FragmentChangeEmailBindingImpl extends FragmentChangeEmailBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids of views with no binding expression to their slots in the bindings
        // array, here slots 10 to 14; the other slots are found through the view tags that the
        // constructor later clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.change_email_title, 10);
        sViewsWithIds.put(R.id.current_email_label, 11);
        sViewsWithIds.put(R.id.new_email_label, 12);
        sViewsWithIds.put(R.id.confirm_new_email_label, 13);
        sViewsWithIds.put(R.id.change_email_note, 14);
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;
    /**
     * Plain views at slots 4 and 7 whose only binding is visibility: mboundView4 follows the
     * new-email error and mboundView7 the confirm-email error.
     */
    @NonNull
    private final android.view.View mboundView4;
    /**
     * The one click listener, for the save button; it is built in the constructor but attached
     * only when a pass sees the full-rebind bit 0x80.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @NonNull
    private final android.view.View mboundView7;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener confirmNewEmailInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs on each text change of confirmNewEmailInput; if the view model or its confirmEmail
        // field is null, the typed text is simply dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.confirmEmail.get()
            //         is viewModel.confirmEmail.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(confirmNewEmailInput);
            // localize variables for thread safety
            // viewModel
            com.norrivan.presentation.settings.profile.ChangeEmailContract.ViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.confirmEmail
            androidx.databinding.ObservableField<java.lang.String> viewModelConfirmEmail = null;
            // viewModel.confirmEmail != null
            boolean viewModelConfirmEmailJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelConfirmEmail = viewModel.getConfirmEmail();
                viewModelConfirmEmailJavaLangObjectNull = (viewModelConfirmEmail) != (null);
                if (viewModelConfirmEmailJavaLangObjectNull) {

                    // set() notifies observers, which marks bit 0x4 and schedules a pass that
                    // writes this text back through TextViewBindingAdapter.setText, which leaves a
                    // view alone when its text already matches.
                    viewModelConfirmEmail.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for currentEmailValue, copying its text into viewModel.email and so dirtying
     * bit 0x8.
     */
    private androidx.databinding.InverseBindingListener currentEmailValueandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.email.get()
            //         is viewModel.email.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(currentEmailValue);
            // localize variables for thread safety
            // viewModel
            com.norrivan.presentation.settings.profile.ChangeEmailContract.ViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.email
            androidx.databinding.ObservableField<java.lang.String> viewModelEmail = null;
            // viewModel.email != null
            boolean viewModelEmailJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelEmail = viewModel.getEmail();
                viewModelEmailJavaLangObjectNull = (viewModelEmail) != (null);
                if (viewModelEmailJavaLangObjectNull) {

                    viewModelEmail.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies newEmailInput's text into viewModel.newEmail (bit 0x2); a null view model or field
     * drops the edit.
     */
    private androidx.databinding.InverseBindingListener newEmailInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.newEmail.get()
            //         is viewModel.newEmail.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(newEmailInput);
            // localize variables for thread safety
            // viewModel
            com.norrivan.presentation.settings.profile.ChangeEmailContract.ViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.newEmail
            androidx.databinding.ObservableField<java.lang.String> viewModelNewEmail = null;
            // viewModel.newEmail != null
            boolean viewModelNewEmailJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelNewEmail = viewModel.getNewEmail();
                viewModelNewEmailJavaLangObjectNull = (viewModelNewEmail) != (null);
                if (viewModelNewEmailJavaLangObjectNull) {

                    viewModelNewEmail.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // Dirty notifiers
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks root once and fills a 15-slot array (indices 0 to 14) with views found by
     * tag or by the id table above.
     */
    public FragmentChangeEmailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    /**
     * The 6 given to the base is the number of observed fields, matching cases 0 to 5 in
     * onFieldChange and the slots used with updateRegistration.
     */
    private FragmentChangeEmailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed by position, so the order and casts must match the base constructor's
        // parameters; a wrong cast fails at runtime with ClassCastException.
        super(bindingComponent, root, 6
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.EditText) bindings[6]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[9]
            );
        // Tags were needed only to locate views during mapBindings and are cleared once each view
        // is held in a field.
        this.confirmNewEmailInput.setTag(null);
        this.confirmedEmailValidationError.setTag(null);
        this.currentEmailValue.setTag(null);
        this.errorMissMatchEmail.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView7 = (android.view.View) bindings[7];
        this.mboundView7.setTag(null);
        this.newEmailInput.setTag(null);
        this.newEmailValidationError.setTag(null);
        this.saveNewEmailButton.setTag(null);
        // Links this binding to root so it can be looked up again from the view.
        setRootTag(root);
        // listeners
        mCallback1 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        // Must come after mCallback1 is assigned: invalidateAll sets bit 0x80, and the first pass
        // attaches mCallback1 to the save button.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits: 0x1 confirmedNewEmailValidationError, 0x2 newEmail, 0x4 confirmEmail, 0x8
                // email, 0x10 newEmailValidationError, 0x20 missMatchError, 0x40 new view model,
                // 0x80 full rebind. Assigning instead of OR-ing is enough, because every mask
                // tested in executeBindings includes 0x80.
                mDirtyFlags = 0x80L;
        }
        // requestRebind schedules executeBindings rather than running it at once, so several
        // invalidations before the next frame share one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including the starting value 0x80, means executeBindings still has
            // work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 12 is handled, the same id setViewModel reports through
        // notifyPropertyChanged. Any other id returns false and the value is ignored, and a value
        // of the wrong type throws ClassCastException.
        if (12 == variableId) {
            setViewModel((com.norrivan.presentation.settings.profile.ChangeEmailContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.settings.profile.ChangeEmailContract.ViewModel ViewModel) {
        // executeBindings and each listener copy mViewModel to a local once, so a single pass or
        // click works with one view model throughout.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x40 is part of all six field masks (0xc1 to 0xe0), so a new view model makes
            // the next pass re-read and re-register every field and refresh every bound view, but
            // not the listeners.
            mDirtyFlags |= 0x40L;
        }
        // Notifies observers of this binding's viewModel property.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings, so these cases
        // must stay in step with those calls: 0 for confirmedNewEmailValidationError through 5 for
        // missMatchError.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelConfirmedNewEmailValidationError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelNewEmail((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelConfirmEmail((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelEmail((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelNewEmailValidationError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelMissMatchError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        // An unknown slot causes no rebind.
        return false;
    }
    // fieldId 0 means any property of the field changed
    private boolean onChangeViewModelConfirmedNewEmailValidationError(androidx.databinding.ObservableField<java.lang.String> ViewModelConfirmedNewEmailValidationError, int fieldId) {
        // Only a whole-object change counts; any other fieldId returns false and the views stay as
        // they are.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true makes the base class schedule a rebind, which will find bit 0x1 set.
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNewEmail(androidx.databinding.ObservableField<java.lang.String> ViewModelNewEmail, int fieldId) {
        // Marks bit 0x2, which later refreshes newEmailInput's text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConfirmEmail(androidx.databinding.ObservableField<java.lang.String> ViewModelConfirmEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmail(androidx.databinding.ObservableField<java.lang.String> ViewModelEmail, int fieldId) {
        // Marks bit 0x8, which later refreshes currentEmailValue's text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNewEmailValidationError(androidx.databinding.ObservableField<java.lang.String> ViewModelNewEmailValidationError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMissMatchError(androidx.databinding.ObservableField<java.lang.String> ViewModelMissMatchError, int fieldId) {
        // Marks bit 0x20, which later refreshes the mismatch message's text and visibility.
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
        long dirtyFlags = 0;
        // Copying and zeroing the shared flags in one locked step means a change that lands during
        // this pass sets a fresh bit and gets its own later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // viewModel
        com.norrivan.presentation.settings.profile.ChangeEmailContract.ViewModel viewModel = mViewModel;
        // viewModel.confirmedNewEmailValidationError.get()
        java.lang.String viewModelConfirmedNewEmailValidationErrorGet = null;
        // viewModel.confirmEmail.get()
        java.lang.String viewModelConfirmEmailGet = null;
        // viewModel.newEmailValidationError.get()
        java.lang.String viewModelNewEmailValidationErrorGet = null;
        // viewModel.newEmailValidationError.get().isEmpty() ? View.GONE : View.VISIBLE
        int viewModelNewEmailValidationErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE = 0;
        // viewModel.missMatchError.get()
        java.lang.String viewModelMissMatchErrorGet = null;
        // viewModel.email.get()
        java.lang.String viewModelEmailGet = null;
        // viewModel.newEmail.get()
        java.lang.String viewModelNewEmailGet = null;
        // viewModel.confirmedNewEmailValidationError.get().isEmpty() ? View.GONE : View.VISIBLE
        int viewModelConfirmedNewEmailValidationErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE = 0;
        // viewModel.missMatchError.get().isEmpty() ? View.GONE : View.VISIBLE
        int viewModelMissMatchErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE = 0;

        // Example: after only missMatchError changes, dirtyFlags is 0x20, so only the 0xe0 section
        // runs and only errorMissMatchEmail is updated below; other values stay at their null or 0
        // defaults unused.
        if ((dirtyFlags & 0xffL) != 0) {


            // Runs for its own bit 0x1, for a new view model (0x40) or for a full rebind (0x80).
            if ((dirtyFlags & 0xc1L) != 0) {
                    // viewModel.confirmedNewEmailValidationError
                    androidx.databinding.ObservableField<java.lang.String> viewModelConfirmedNewEmailValidationError = null;
                    // viewModel.confirmedNewEmailValidationError.get().isEmpty()
                    boolean viewModelConfirmedNewEmailValidationErrorGetJavaLangStringIsEmpty = false;

                    if (viewModel != null) {
                        // read viewModel.confirmedNewEmailValidationError
                        viewModelConfirmedNewEmailValidationError = viewModel.getConfirmedNewEmailValidationError();
                    }
                    // Re-registers slot 0 on the current field object and drops any listener on a
                    // previous one; passing null just unregisters, so with no view model nothing
                    // is observed.
                    updateRegistration(0, viewModelConfirmedNewEmailValidationError);


                    if (viewModelConfirmedNewEmailValidationError != null) {
                        // read viewModel.confirmedNewEmailValidationError.get()
                        viewModelConfirmedNewEmailValidationErrorGet = viewModelConfirmedNewEmailValidationError.get();
                    }


                    // A null field or null value leaves isEmpty false, so the message view becomes
                    // VISIBLE with no text; only an empty string hides it. Example: "" gives GONE,
                    // "x" gives VISIBLE.
                    if (viewModelConfirmedNewEmailValidationErrorGet != null) {
                        // read viewModel.confirmedNewEmailValidationError.get().isEmpty()
                        viewModelConfirmedNewEmailValidationErrorGetJavaLangStringIsEmpty = viewModelConfirmedNewEmailValidationErrorGet.isEmpty();
                    }
                // Records the branch taken, 0x2000 for empty or 0x1000 for not empty, in the local
                // copy only, above the eight request bits; mDirtyFlags is not touched.
                if((dirtyFlags & 0xc1L) != 0) {
                    if(viewModelConfirmedNewEmailValidationErrorGetJavaLangStringIsEmpty) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read viewModel.confirmedNewEmailValidationError.get().isEmpty() ? View.GONE : View.VISIBLE
                    viewModelConfirmedNewEmailValidationErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE = ((viewModelConfirmedNewEmailValidationErrorGetJavaLangStringIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
            // newEmail uses slot 1 and bit 0x2, and its text goes to newEmailInput.
            if ((dirtyFlags & 0xc2L) != 0) {
                    // viewModel.newEmail
                    androidx.databinding.ObservableField<java.lang.String> viewModelNewEmail = null;

                    if (viewModel != null) {
                        // read viewModel.newEmail
                        viewModelNewEmail = viewModel.getNewEmail();
                    }
                    updateRegistration(1, viewModelNewEmail);


                    if (viewModelNewEmail != null) {
                        // read viewModel.newEmail.get()
                        viewModelNewEmailGet = viewModelNewEmail.get();
                    }
            }
            // confirmEmail uses slot 2 and bit 0x4, and is shown in confirmNewEmailInput.
            if ((dirtyFlags & 0xc4L) != 0) {
                    // viewModel.confirmEmail
                    androidx.databinding.ObservableField<java.lang.String> viewModelConfirmEmail = null;

                    if (viewModel != null) {
                        // read viewModel.confirmEmail
                        viewModelConfirmEmail = viewModel.getConfirmEmail();
                    }
                    updateRegistration(2, viewModelConfirmEmail);


                    if (viewModelConfirmEmail != null) {
                        // read viewModel.confirmEmail.get()
                        viewModelConfirmEmailGet = viewModelConfirmEmail.get();
                    }
            }
            // email uses slot 3 and bit 0x8, and is shown in currentEmailValue.
            if ((dirtyFlags & 0xc8L) != 0) {
                    // viewModel.email
                    androidx.databinding.ObservableField<java.lang.String> viewModelEmail = null;

                    if (viewModel != null) {
                        // read viewModel.email
                        viewModelEmail = viewModel.getEmail();
                    }
                    updateRegistration(3, viewModelEmail);


                    if (viewModelEmail != null) {
                        // read viewModel.email.get()
                        viewModelEmailGet = viewModelEmail.get();
                    }
            }
            // newEmailValidationError uses slot 4 and bit 0x10, with the same empty-means-GONE
            // rule as slot 0 and branch bits 0x200 and 0x100.
            if ((dirtyFlags & 0xd0L) != 0) {
                    // viewModel.newEmailValidationError
                    androidx.databinding.ObservableField<java.lang.String> viewModelNewEmailValidationError = null;
                    // viewModel.newEmailValidationError.get().isEmpty()
                    boolean viewModelNewEmailValidationErrorGetJavaLangStringIsEmpty = false;

                    if (viewModel != null) {
                        // read viewModel.newEmailValidationError
                        viewModelNewEmailValidationError = viewModel.getNewEmailValidationError();
                    }
                    updateRegistration(4, viewModelNewEmailValidationError);


                    if (viewModelNewEmailValidationError != null) {
                        // read viewModel.newEmailValidationError.get()
                        viewModelNewEmailValidationErrorGet = viewModelNewEmailValidationError.get();
                    }


                    if (viewModelNewEmailValidationErrorGet != null) {
                        // read viewModel.newEmailValidationError.get().isEmpty()
                        viewModelNewEmailValidationErrorGetJavaLangStringIsEmpty = viewModelNewEmailValidationErrorGet.isEmpty();
                    }
                if((dirtyFlags & 0xd0L) != 0) {
                    if(viewModelNewEmailValidationErrorGetJavaLangStringIsEmpty) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read viewModel.newEmailValidationError.get().isEmpty() ? View.GONE : View.VISIBLE
                    viewModelNewEmailValidationErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE = ((viewModelNewEmailValidationErrorGetJavaLangStringIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
            // missMatchError uses slot 5 and bit 0x20, with branch bits 0x800 and 0x400; here too,
            // a null value gives VISIBLE.
            if ((dirtyFlags & 0xe0L) != 0) {
                    // viewModel.missMatchError
                    androidx.databinding.ObservableField<java.lang.String> viewModelMissMatchError = null;
                    // viewModel.missMatchError.get().isEmpty()
                    boolean viewModelMissMatchErrorGetJavaLangStringIsEmpty = false;

                    if (viewModel != null) {
                        // read viewModel.missMatchError
                        viewModelMissMatchError = viewModel.getMissMatchError();
                    }
                    updateRegistration(5, viewModelMissMatchError);


                    if (viewModelMissMatchError != null) {
                        // read viewModel.missMatchError.get()
                        viewModelMissMatchErrorGet = viewModelMissMatchError.get();
                    }


                    if (viewModelMissMatchErrorGet != null) {
                        // read viewModel.missMatchError.get().isEmpty()
                        viewModelMissMatchErrorGetJavaLangStringIsEmpty = viewModelMissMatchErrorGet.isEmpty();
                    }
                if((dirtyFlags & 0xe0L) != 0) {
                    if(viewModelMissMatchErrorGetJavaLangStringIsEmpty) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read viewModel.missMatchError.get().isEmpty() ? View.GONE : View.VISIBLE
                    viewModelMissMatchErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE = ((viewModelMissMatchErrorGetJavaLangStringIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
        }
        // batch finished
        if ((dirtyFlags & 0xc4L) != 0) {

            // Each output block tests the same mask as the section that computed its value, so it
            // never writes a default left by a section that did not run.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmNewEmailInput, viewModelConfirmEmailGet);
        }
        // Listeners are attached only on a full rebind, which the constructor's invalidateAll sets
        // once. A new view model (0x40) alone does not reattach them, and they still work because
        // they read mViewModel on each call.
        if ((dirtyFlags & 0x80L) != 0) {

            // The before, on and after hooks are null and only the inverse listener is passed, so
            // each text change just runs that listener.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.confirmNewEmailInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, confirmNewEmailInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.currentEmailValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, currentEmailValueandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.newEmailInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, newEmailInputandroidTextAttrChanged);
            this.saveNewEmailButton.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmedEmailValidationError, viewModelConfirmedNewEmailValidationErrorGet);
            this.confirmedEmailValidationError.setVisibility(viewModelConfirmedNewEmailValidationErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE);
            // The view at slot 7 shares the confirm-error message's visibility, so both appear and
            // disappear together.
            this.mboundView7.setVisibility(viewModelConfirmedNewEmailValidationErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.currentEmailValue, viewModelEmailGet);
        }
        // Mismatch text and visibility are set together from the same snapshot.
        if ((dirtyFlags & 0xe0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.errorMissMatchEmail, viewModelMissMatchErrorGet);
            this.errorMissMatchEmail.setVisibility(viewModelMissMatchErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            // The view at slot 4 follows the new-email error's visibility, like the message
            // itself.
            this.mboundView4.setVisibility(viewModelNewEmailValidationErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.newEmailValidationError, viewModelNewEmailValidationErrorGet);
            this.newEmailValidationError.setVisibility(viewModelNewEmailValidationErrorGetJavaLangStringIsEmptyViewGoneViewVISIBLE);
        }
        // The new address is written last, only for bits 0x2, 0x40 or 0x80.
        if ((dirtyFlags & 0xc2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.newEmailInput, viewModelNewEmailGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.norrivan.presentation.settings.profile.ChangeEmailContract.ViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // Reads mViewModel once; with no view model a click does nothing. sourceId is never
        // checked, so every callback routed here ends in onSave.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.onSave();
        }
    }
}
