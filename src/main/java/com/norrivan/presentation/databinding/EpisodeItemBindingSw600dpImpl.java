/*
 * Binds the wide-screen episode item: a LinearLayout root that holds two included layouts, the
 * episode image and the episode details, each with its own binding object. Its own state is one
 * dirty-flag word guarded by the instance lock. Invalidation, pending-binding checks, the
 * lifecycle owner and execution are each passed down to both child bindings. setEpisode here only
 * stores the model in mEpisode.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public class EpisodeItemBindingSw600dpImpl extends EpisodeItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three binding slots: 0 is the root, 1 the image include and 2 the details include.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // Declares that the view in slot 0 contains the two includes. Tags are paired with slots
        // and layouts in array order, so episode_item_image goes to slot 1 and
        // episode_item_details goes to slot 2.
        sIncludes.setIncludes(0
            , new String[] {"episode_item_image", "episode_item_details"}
            , new int[] {1, 2}
            , new int[] {R.layout.episode_item_image,
                R.layout.episode_item_details});
        // No other views need lookup by id, so mapBindings fills only the root and the includes.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public EpisodeItemBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private EpisodeItemBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 covers the two child bindings, which onFieldChange watches as
        // field 0 (details) and field 1 (image). The slot casts must match the include order
        // declared above.
        super(bindingComponent, root, 2
            , (com.norrivan.presentation.databinding.EpisodeItemDetailsBinding) bindings[2]
            , (com.norrivan.presentation.databinding.EpisodeItemImageBinding) bindings[1]
            );
        // Registers each include as contained in this binding, which ties it to this parent.
        setContainedBinding(this.episodeDetails);
        setContainedBinding(this.episodeImage);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root, now that it has been read.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies outside the two child-change bits, so the binding stays pending until
                // executeBindings clears the word.
                mDirtyFlags = 0x8L;
        }
        // Invalidating the children as well makes the whole tree rebind, not only this level.
        episodeImage.invalidateAll();
        episodeDetails.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Own flags are read under the lock first. Each child is then asked in turn, so any
        // pending child makes the result true.
        if (episodeImage.hasPendingBindings()) {
            return true;
        }
        if (episodeDetails.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 5 is the episode variable. Any other id returns false, so the caller knows it was not
        // handled.
        if (5 == variableId) {
            setEpisode((com.norrivan.presentation.details.series.EpisodeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEpisode(@Nullable com.norrivan.presentation.details.series.EpisodeViewModel Episode) {
        this.mEpisode = Episode;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        episodeImage.setLifecycleOwner(lifecycleOwner);
        episodeDetails.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field ids follow the constructor order: 0 is the details binding and 1 is the image
        // binding. Unknown ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeEpisodeDetails((com.norrivan.presentation.databinding.EpisodeItemDetailsBinding) object, fieldId);
            case 1 :
                return onChangeEpisodeImage((com.norrivan.presentation.databinding.EpisodeItemImageBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEpisodeDetails(com.norrivan.presentation.databinding.EpisodeItemDetailsBinding EpisodeDetails, int fieldId) {
        // Field id 0 is the all-properties id, and only that id marks this binding dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEpisodeImage(com.norrivan.presentation.databinding.EpisodeItemImageBinding EpisodeImage, int fieldId) {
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
        synchronized(this) {
            // Flags are cleared before the children run, so a change made during their bind sets a
            // fresh bit and triggers a later pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(episodeImage);
        executeBindingsOn(episodeDetails);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): EpisodeDetails
        flag 1 (0x2L): EpisodeImage
    flag mapping end*/
}
