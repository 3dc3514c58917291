/*
 * Binds the shimmer skeleton layout. It only locates views, wraps each of the four row views in a
 * LiveTvSkeletonItemBinding, and keeps the dirty-flag bookkeeping that ViewDataBinding expects.
 * There is no variable to store and no view to update, so setVariable and executeBindings only
 * accept the call and clear the flags.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public class LiveTvSkeletonBindingImpl extends LiveTvSkeletonBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The four row roots are found by id into slots 2 to 5; slot 0 is the shimmer root and
        // slot 1 is the LinearLayout.
        sViewsWithIds.put(R.id.skeleton_item_1, 2);
        sViewsWithIds.put(R.id.skeleton_item_2, 3);
        sViewsWithIds.put(R.id.skeleton_item_3, 4);
        sViewsWithIds.put(R.id.skeleton_item_4, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public LiveTvSkeletonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has six slots: the root, the LinearLayout and the four rows.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LiveTvSkeletonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.facebook.shimmer.ShimmerFrameLayout) bindings[0]
            , (bindings[2] != null) ? com.norrivan.presentation.databinding.LiveTvSkeletonItemBinding.bind((android.view.View) bindings[2]) : null
            , (bindings[3] != null) ? com.norrivan.presentation.databinding.LiveTvSkeletonItemBinding.bind((android.view.View) bindings[3]) : null
            , (bindings[4] != null) ? com.norrivan.presentation.databinding.LiveTvSkeletonItemBinding.bind((android.view.View) bindings[4]) : null
            , (bindings[5] != null) ? com.norrivan.presentation.databinding.LiveTvSkeletonItemBinding.bind((android.view.View) bindings[5]) : null
            );
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.shimmerFrameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // There is a single flag, so invalidating sets exactly 0x1; hasPendingBindings
                // stays true until executeBindings clears it.
                mDirtyFlags = 0x1L;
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
            // Returns true for every id, though no variable is stored.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so a pass only clears the flags, which makes hasPendingBindings
            // return false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
