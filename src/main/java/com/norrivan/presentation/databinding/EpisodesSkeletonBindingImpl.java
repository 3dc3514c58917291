/*
 * Implements the episodes skeleton binding, which has no variables and no bound expressions. The
 * constructor locates ten views by id, wraps the skeleton placeholders and episode rows in their
 * own bindings, and keeps the root layout. invalidateAll and executeBindings then manage only one
 * dirty bit, so a bind pass does no view work and simply clears pending state.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;

public class EpisodesSkeletonBindingImpl extends EpisodesSkeletonBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id gets a fixed slot from 1 to 10. Slot 0 is kept for the root layout, which is why
        // the array has 11 entries.
        sViewsWithIds.put(R.id.details_text_gradient, 1);
        sViewsWithIds.put(R.id.episode_text_gradient, 2);
        sViewsWithIds.put(R.id.cast_and_crew_text_gradient, 3);
        sViewsWithIds.put(R.id.more_like_this_text_gradient, 4);
        sViewsWithIds.put(R.id.season_skeleton, 5);
        sViewsWithIds.put(R.id.episode_one, 6);
        sViewsWithIds.put(R.id.episode_two, 7);
        sViewsWithIds.put(R.id.episode_three, 8);
        sViewsWithIds.put(R.id.tabs_skeleton, 9);
        sViewsWithIds.put(R.id.season_tab, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    // state
    private long mDirtyFlags = -1L;
    public EpisodesSkeletonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private EpisodesSkeletonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A view absent from the inflated layout leaves its slot null, and null is passed for that
        // argument instead of a wrapped binding. The arguments follow field-name order, so slot 3
        // (cast and crew) comes first and slot 10 (season tab) is ninth.
        super(bindingComponent, root, 0
            , bindings[3] != null ? com.norrivan.presentation.databinding.LightSkeletonViewBinding.bind((android.view.View) bindings[3]) : null
            , bindings[1] != null ? com.norrivan.presentation.databinding.LightSkeletonViewBinding.bind((android.view.View) bindings[1]) : null
            , bindings[6] != null ? com.norrivan.presentation.databinding.EpisodeItemSkeletonBinding.bind((android.view.View) bindings[6]) : null
            , bindings[2] != null ? com.norrivan.presentation.databinding.LightSkeletonViewBinding.bind((android.view.View) bindings[2]) : null
            , bindings[8] != null ? com.norrivan.presentation.databinding.EpisodeItemSkeletonBinding.bind((android.view.View) bindings[8]) : null
            , bindings[7] != null ? com.norrivan.presentation.databinding.EpisodeItemSkeletonBinding.bind((android.view.View) bindings[7]) : null
            , bindings[4] != null ? com.norrivan.presentation.databinding.LightSkeletonViewBinding.bind((android.view.View) bindings[4]) : null
            , bindings[5] != null ? com.norrivan.presentation.databinding.LightSkeletonViewBinding.bind((android.view.View) bindings[5]) : null
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough, because there is no variable to track separately.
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
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is all a pass does, which keeps hasPendingBindings false until the
            // next invalidateAll.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // No observable fields are registered, so field changes never request a rebind.
        return false;
    }
}
