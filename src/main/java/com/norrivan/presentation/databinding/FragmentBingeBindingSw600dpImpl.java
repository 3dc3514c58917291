/*
 * Binds the large-screen variant of the fragment layout, with a ConstraintLayout root holding four
 * included child bindings and no expressions of its own. Here the timer include comes before the
 * image, so slot and call order differ from the landscape variant. The constructor maps five
 * slots, passes the children to the parent class, attaches them and marks everything dirty.
 * Invalidation, pending checks, lifecycle and execution are then forwarded to timer, image,
 * episode details and buttons in turn, while mDirtyFlags only notes which child changed.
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

public class FragmentBingeBindingSw600dpImpl extends FragmentBingeBinding  {

    /**
     * Slot 0 is the root, and slots 1 to 4 take binge_timer, binge_image, binge_episode_details
     * and binge_buttons, the order the constructor's casts rely on.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"binge_timer", "binge_image", "binge_episode_details", "binge_buttons"},
            new int[] {1, 2, 3, 4},
            new int[] {R.layout.binge_timer, R.layout.binge_image, R.layout.binge_episode_details,
                R.layout.binge_buttons});
        // No view is mapped by id alone; all slots are the root or includes.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentBingeBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Fills a five-element array by slot index before the private constructor reads it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentBingeBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields, one per child. The casts take buttons from slot 4, episode details
        // from 3, image from 2 and timer from 1.
        super(bindingComponent, root, 4
            , (com.norrivan.presentation.databinding.BingeButtonsBinding) bindings[4]
            , (com.norrivan.presentation.databinding.BingeEpisodeDetailsBinding) bindings[3]
            , (com.norrivan.presentation.databinding.BingeImageBinding) bindings[2]
            , (com.norrivan.presentation.databinding.BingeTimerBinding) bindings[1]
            );
        // Contained children are rebound through this binding's executeBindings instead of on
        // their own.
        setContainedBinding(this.buttons);
        setContainedBinding(this.episodeDetails);
        setContainedBinding(this.image);

        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Removes the mapping marker from the root's tag.
        this.mboundView0.setTag(null);
        setContainedBinding(this.timer);
        setRootTag(root);
        // Ensures the first pass binds all four children.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 is not one of the per-child bits; it only keeps mDirtyFlags non-zero
                // until the next pass.
                mDirtyFlags = 0x20L;
        }
        timer.invalidateAll();
        image.invalidateAll();
        episodeDetails.invalidateAll();
        buttons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true at the first pending source, checking own flags, then timer, image, episode
        // details and buttons.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (timer.hasPendingBindings()) {
            return true;
        }
        if (image.hasPendingBindings()) {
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
        // Id 22 is the only variable handled; other ids return false, and a mismatched type fails
        // in the cast.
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
        // Stores the model without marking anything dirty or scheduling a rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwards one owner to all children so their observers share a lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        timer.setLifecycleOwner(lifecycleOwner);
        image.setLifecycleOwner(lifecycleOwner);
        episodeDetails.setLifecycleOwner(lifecycleOwner);
        buttons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 to 3 are image, buttons, timer and episode details, an order unrelated to the
        // include slots; other ids return false.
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
        // Field id 0 sets bit 0x1 and returns true to schedule a rebind; any other field id is
        // ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButtons(com.norrivan.presentation.databinding.BingeButtonsBinding Buttons, int fieldId) {
        // Same rule as onChangeImage, bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTimer(com.norrivan.presentation.databinding.BingeTimerBinding Timer, int fieldId) {
        // Same rule, bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEpisodeDetails(com.norrivan.presentation.databinding.BingeEpisodeDetailsBinding EpisodeDetails, int fieldId) {
        // Same rule, bit 0x8.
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
        // Cleared first, so a child change raised mid-pass leaves a new bit behind instead of
        // being wiped.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Flags are not inspected; every pass executes all four children, timer first.
        executeBindingsOn(timer);
        executeBindingsOn(image);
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
