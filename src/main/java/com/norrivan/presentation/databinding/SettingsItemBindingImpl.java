/*
 * Binds one settings row: the view model's title resource sets the button text, and a click on the
 * button calls the view model's click method. No field of the view model is observed, so the text
 * is refreshed only when setViewModel or invalidateAll marks the binding dirty. The click listener
 * is created once in the constructor and attached on the first binding pass. At click time it
 * reads the current mViewModel, so replacing the model needs no new listener.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class SettingsItemBindingImpl extends SettingsItemBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Both null: the button is reached through its binding tag alone, giving a two-slot array
        // of root and button.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback13;

    public SettingsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private SettingsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots, which is why onFieldChange returns false for every input.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            );
        this.itemTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback13 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the bit that attaches the click listener; it also lies inside 0x3, so the
                // title is set in the same pass.
                mDirtyFlags = 0x2L;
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
        // 5 is the only variable id accepted; any other id returns false and changes nothing.
        if (5 == variableId) {
            setViewModel((com.norrivan.presentation.settings.ItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.norrivan.presentation.settings.ItemViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 matches 0x3 but not 0x2, so the title is refreshed while the existing
            // listener stays attached.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared under the lock so a setViewModel during this pass
            // schedules its own later pass.
            mDirtyFlags = 0;
        }
        com.norrivan.presentation.settings.ItemViewModel viewModel = mViewModel;
        int viewModelTitleInt0 = 0;

        if ((dirtyFlags & 0x3L) != 0) {
                    // read viewModel.title
            viewModelTitleInt0 = viewModel != null ? viewModel.getTitle() : 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // Runs only on passes that follow invalidateAll, such as the first pass after
            // construction.
            this.itemTitle.setOnClickListener(mCallback13);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The int overload of setText treats the value as a string resource id.
            this.itemTitle.setText(viewModelTitleInt0);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.norrivan.presentation.settings.ItemViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click before any view model is set does nothing.
        if (viewModelJavaLangObjectNull) {
            viewModel.click();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
