/*
 * Builds the skeleton binding by mapping the inflated tree into a 16-slot array and wrapping each
 * included view in its own LightSkeletonViewBinding. The layout binds no expressions and accepts
 * no variables. invalidateAll marks one dirty bit, and executeBindings only clears it, so
 * hasPendingBindings turns false after the first pass.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;

public class MovieDetailsSkeletonBindingImpl extends MovieDetailsSkeletonBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view ID is mapped to a fixed array slot, 1 through 15, with slot 0 left for the
        // root. mapBindings uses this table because these views are located by ID rather than by
        // binding tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.details_text_gradient, 1);
        sViewsWithIds.put(R.id.cast_and_crew_text_gradient, 2);
        sViewsWithIds.put(R.id.more_like_this_text_gradient, 3);
        sViewsWithIds.put(R.id.title_skeleton, 4);
        sViewsWithIds.put(R.id.subtitle, 5);
        sViewsWithIds.put(R.id.downloadButton, 6);
        sViewsWithIds.put(R.id.queueButtons, 7);
        sViewsWithIds.put(R.id.buttonTrailer, 8);
        sViewsWithIds.put(R.id.buttonPlay, 9);
        sViewsWithIds.put(R.id.synopsis_first_line, 10);
        sViewsWithIds.put(R.id.tabs_skeleton, 11);
        sViewsWithIds.put(R.id.image_skeleton, 12);
        sViewsWithIds.put(R.id.details_gradient, 13);
        sViewsWithIds.put(R.id.dividerTop, 14);
        sViewsWithIds.put(R.id.dividerBottom, 15);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public MovieDetailsSkeletonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 16 slots are the root plus the 15 IDs registered in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private MovieDetailsSkeletonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each included slot is wrapped with LightSkeletonViewBinding.bind only when present. For
        // example, slot 9 (buttonPlay) becomes a binding if found and stays null otherwise. Slots
        // 11 to 15 are passed as plain Views.
        super(bindingComponent, root, 0
            , bindings[9] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[9]): null
            , bindings[8] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[8]): null
            , bindings[2] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[2]): null
            , (android.view.View) bindings[13]
            , bindings[1] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[1]): null
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[14]
            , bindings[6] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[6]): null
            , (android.view.View) bindings[12]
            , bindings[3] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[3]): null
            , bindings[7] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[7]): null
            , bindings[5] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[5]): null
            , bindings[10] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[10]): null
            , (android.view.View) bindings[11]
            , bindings[4] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[4]): null
            );
        // The root is kept in its own field because it is not exposed through the parent class;
        // its binding tag is cleared after mapping.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only dirty bit because there is nothing to bind beyond the
                // initial pass.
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
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so changes are never reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so clearing the flags is the entire pass. After it runs,
        // hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
