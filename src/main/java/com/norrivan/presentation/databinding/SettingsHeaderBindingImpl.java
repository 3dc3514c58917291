/*
 * Keeps a header layout's email and subtitle text views in step with a settings view model's three
 * observable fields: email text, subtitle text and a has-user flag that sets the visibility of
 * both views. Setting the view model, or a change in any observed field, sets a bit in mDirtyFlags
 * and asks for a rebind. executeBindings later takes and clears those bits and refreshes only the
 * views whose bits are set. Each pass also registers the current ObservableField objects in slots
 * 0 to 2, so later changes to them come back through onFieldChange as new dirty bits. The title
 * text view is collected but never written here.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public class SettingsHeaderBindingImpl extends SettingsHeaderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The title view is found by this id rather than by a binding tag; 3 is its slot in the
        // array that mapBindings fills, which is why the constructor reads it from bindings[3].
        sViewsWithIds.put(R.id.settings_title_text_view, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public SettingsHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree into a four-slot array: the root layout at 0, email
        // at 1, subtitle at 2 and the title at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SettingsHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots this binding can register, matching the email,
        // hasUser and subTitle registrations in executeBindings.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.email.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.subtitle.setTag(null);
        setRootTag(root);
        // Marks every binding stale so the first pass writes all three views even before a view
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x10 rather than OR-ing makes every mask in executeBindings match,
                // because 0x10 is part of 0x19, 0x1a and 0x1c.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, including the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the only variable id accepted; any other id leaves the binding unchanged and
        // returns false.
        if (5 == variableId) {
            setViewModel((com.norrivan.presentation.settings.SettingsContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.norrivan.presentation.settings.SettingsContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 lies inside all three masks, so a new view model re-reads and re-registers
            // every field on the next pass.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The slot numbers match the updateRegistration calls in executeBindings: 0 email,
                // 1 hasUser, 2 subTitle. Any other slot reports no change.
                return onChangeViewModelEmail((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelHasUser((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelSubTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelEmail(androidx.databinding.ObservableField<java.lang.String> ViewModelEmail, int fieldId) {
        // Only fieldId 0, a change of the field's whole value, marks the email dirty; returning
        // true lets the base class schedule a rebind.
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
    private boolean onChangeViewModelSubTitle(androidx.databinding.ObservableField<java.lang.String> ViewModelSubTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a change that arrives during this
            // pass sets fresh bits and gets its own later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEmailGet = null;
        com.norrivan.presentation.settings.SettingsContract.ViewModel viewModel = mViewModel;
        java.lang.String viewModelSubTitleGet = null;
        java.lang.Boolean viewModelHasUserGet = null;
        boolean viewModelHasUserGetUnbox = false;
        ObservableField<java.lang.String> viewModelEmail = null;
        ObservableField<java.lang.Boolean> viewModelHasUser = null;
        ObservableField<java.lang.String> viewModelSubTitle = null;

        // 0x1f covers all five bits; with none set, every read is skipped and every mask below
        // fails as well.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is email 0x1 plus new view model 0x8 plus invalidate 0x10. A subtitle-only
            // change (0x4) skips this block and leaves the email registration as it was.
            if ((dirtyFlags & 0x19L) != 0) {
                    // read viewModel.email
                    viewModelEmail = (viewModel != null) ? viewModel.getEmail() : null;

                    // Passing null when there is no view model drops any listener left on an
                    // earlier email field.
                    updateRegistration(0, viewModelEmail);
                    if(viewModelEmail != null) {
                        // read viewModel.email.get()
                        viewModelEmailGet = viewModelEmail.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                    // read viewModel.hasUser
                    viewModelHasUser = (viewModel != null) ? viewModel.getHasUser() : null;

                    updateRegistration(1, viewModelHasUser);
                    if(viewModelHasUser != null) {
                        // read viewModel.hasUser.get()
                        viewModelHasUserGet = viewModelHasUser.get();
                    }


                    // read safeUnbox(viewModel.hasUser.get())
                    viewModelHasUserGetUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelHasUserGet);
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                    // read viewModel.subTitle
                    viewModelSubTitle = (viewModel != null) ? viewModel.getSubTitle() : null;

                    updateRegistration(2, viewModelSubTitle);
                    if(viewModelSubTitle != null) {
                        // read viewModel.subTitle.get()
                        viewModelSubTitleGet = viewModelSubTitle.get();
                    }
            }
        }
        // Views are written only for the blocks read above, so a value still at its null default
        // is never pushed over current text.
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.email, viewModelEmailGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Both views get the same flag in the same pass, so email and subtitle visibility
            // change together.
            com.norrivan.presentation.core.binding.VisibilityBindingKt.setVisibility(this.email, viewModelHasUserGetUnbox);
            com.norrivan.presentation.core.binding.VisibilityBindingKt.setVisibility(this.subtitle, viewModelHasUserGetUnbox);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, viewModelSubTitleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.email
        flag 1 (0x2L): viewModel.hasUser
        flag 2 (0x4L): viewModel.subTitle
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
