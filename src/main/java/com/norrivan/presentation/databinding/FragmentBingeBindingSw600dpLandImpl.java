/*
 * Binds the large-screen landscape variant of the fragment layout: a ConstraintLayout root holding
 * four included child bindings and no expressions of its own. The constructor maps five slots,
 * hands the children to the parent class, attaches them as contained bindings and marks the whole
 * tree dirty. Each later operation (invalidation, pending checks, lifecycle owner, execution) is
 * forwarded to image, timer, episode details and buttons in that order. mDirtyFlags only records
 * which child signalled a change, and the stored view model feeds no expression.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.norrivan.presentation.R;

public class FragmentBingeBindingSw600dpLandImpl extends FragmentBingeBinding  {

    /**
     * Slot 0 is the root; slots 1 to 4 take binge_image, binge_timer, binge_episode_details and
     * binge_buttons, matching the casts in the constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"binge_image", "binge_timer", "binge_episode_details", "binge_buttons"},
            new int[] {1, 2, 3, 4},
            new int[] {R.layout.binge_image, R.layout.binge_timer, R.layout.binge_episode_details,
                R.layout.binge_buttons});
        // Null because no plain view needs an id lookup.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentBingeBindingSw600dpLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the five slots that the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentBingeBindingSw600dpLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields, one for each child. Image comes from slot 1, timer from 2, episode
        // details from 3 and buttons from 4; a mismatched layout would throw ClassCastException.
        super(bindingComponent, root, 4
            , (com.norrivan.presentation.databinding.BingeButtonsBinding) bindings[4]
            , (com.norrivan.presentation.databinding.BingeEpisodeDetailsBinding) bindings[3]
            , (com.norrivan.presentation.databinding.BingeImageBinding) bindings[1]
            , (com.norrivan.presentation.databinding.BingeTimerBinding) bindings[2]
            );
        // Attaching makes each child part of this binding, so its rebinding runs through
        // executeBindingsOn.
        setContainedBinding(this.buttons);
        setContainedBinding(this.episodeDetails);
        setContainedBinding(this.image);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag mapBindings used to locate the root.
        this.mboundView0.setTag(null);
        setContainedBinding(this.timer);
        setRootTag(root);
        // First pass will bind every child.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 sits outside the four child bits and only marks the binding as having work
                // pending.
                mDirtyFlags = 0x20L;
        }
        image.invalidateAll();
        timer.invalidateAll();
        episodeDetails.invalidateAll();
        buttons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any non-zero own flag answers true at once; otherwise each child is asked in turn until
        // one has work.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (image.hasPendingBindings()) {
            return true;
        }
        if (timer.hasPendingBindings()) {
            return true;
        }
        if (episodeDetails.hasPendingBindings()) {
            return true;
        }
        if (buttons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only id 22; other ids yield false, and a wrong type throws from the cast.
        if (22 == variableId) {
            setViewModel((com.norrivan.presentation.player.movie.MoviePlayerContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.player.movie.MoviePlayerContract.ViewModel ViewModel) {
        // Stores the model only; no flag is raised and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Every child receives the same owner, keeping their observers on one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        image.setLifecycleOwner(lifecycleOwner);
        timer.setLifecycleOwner(lifecycleOwner);
        episodeDetails.setLifecycleOwner(lifecycleOwner);
        buttons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids: 0 image, 1 buttons, 2 timer, 3 episode details, which is not the include slot
        // order. Others report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeImage((com.norrivan.presentation.databinding.BingeImageBinding) object, fieldId);
            case 1 :
                return onChangeButtons((com.norrivan.presentation.databinding.BingeButtonsBinding) object, fieldId);
            case 2 :
                return onChangeTimer((com.norrivan.presentation.databinding.BingeTimerBinding) object, fieldId);
            case 3 :
                return onChangeEpisodeDetails((com.norrivan.presentation.databinding.BingeEpisodeDetailsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeImage(com.norrivan.presentation.databinding.BingeImageBinding Image, int fieldId) {
        // A change to field id 0 sets bit 0x1 and returns true so a rebind follows; other fields
        // are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButtons(com.norrivan.presentation.databinding.BingeButtonsBinding Buttons, int fieldId) {
        // As onChangeImage, bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTimer(com.norrivan.presentation.databinding.BingeTimerBinding Timer, int fieldId) {
        // As onChangeImage, bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEpisodeDetails(com.norrivan.presentation.databinding.BingeEpisodeDetailsBinding EpisodeDetails, int fieldId) {
        // As onChangeImage, bit 0x8.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared before children execute, so a change during the pass leaves a fresh bit for
            // the next one.
            mDirtyFlags = 0;
        }
        // Flags are not checked; each pass executes all four children.
        executeBindingsOn(image);
        executeBindingsOn(timer);
        executeBindingsOn(episodeDetails);
        executeBindingsOn(buttons);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): image
        flag 1 (0x2L): buttons
        flag 2 (0x4L): timer
        flag 3 (0x8L): episodeDetails
    flag mapping end*/
}
