/*
 * Binds a landscape fragment layout whose ConstraintLayout root holds four included child bindings
 * and no bound expressions of its own. The constructor maps the inflated views into a five-slot
 * array, passes the four children to the parent class, attaches them as contained bindings and
 * marks everything dirty. Invalidation, pending-work checks, lifecycle owners and binding
 * execution are all forwarded to the children. mDirtyFlags records only which child reported a
 * change, and the view model is stored but read by no expression here.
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

public class FragmentBingeBindingLandImpl extends FragmentBingeBinding  {

    /**
     * Five slots: index 0 is the root, and indices 1 to 4 receive binge_image, binge_timer,
     * binge_episode_details and binge_buttons in that order. The constructor's casts depend on
     * this order.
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
        // Null because no plain view is looked up by id; every slot is either the root or an
        // include.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentBingeBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills an Object[5] by slot index, which the private
        // constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentBingeBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields, one per child, match the four cases in onFieldChange. The casts read
        // slots 4, 3, 1 and 2, so a layout whose include order differed would fail with
        // ClassCastException.
        super(bindingComponent, root, 4
            , (com.norrivan.presentation.databinding.BingeButtonsBinding) bindings[4]
            , (com.norrivan.presentation.databinding.BingeEpisodeDetailsBinding) bindings[3]
            , (com.norrivan.presentation.databinding.BingeImageBinding) bindings[1]
            , (com.norrivan.presentation.databinding.BingeTimerBinding) bindings[2]
            );
        setContainedBinding(this.buttons);
        setContainedBinding(this.episodeDetails);
        setContainedBinding(this.image);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the marker tag that mapBindings used to find the root.
        this.mboundView0.setTag(null);
        setContainedBinding(this.timer);
        setRootTag(root);
        // Starts fully dirty so the first pass binds every child.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 lies outside the four per-child bits; it only makes mDirtyFlags non-zero so
                // pending work is reported.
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
        // Stops at the first source of work: own flags, then image, timer, episode details and
        // buttons.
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
        // Only variable id 22 is accepted and any other id returns false; a value of the wrong
        // type throws ClassCastException.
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
        // Only stores the model; no dirty bit is set and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Every child gets the same owner, so observers inside them follow one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        image.setLifecycleOwner(lifecycleOwner);
        timer.setLifecycleOwner(lifecycleOwner);
        episodeDetails.setLifecycleOwner(lifecycleOwner);
        buttons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids use a different order from the include slots: 0 image, 1 buttons, 2
        // timer, 3 episode details. Unknown ids report no change.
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
        // Only field id 0 counts: it sets bit 0x1 and returns true so a rebind is scheduled.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButtons(com.norrivan.presentation.databinding.BingeButtonsBinding Buttons, int fieldId) {
        // Same rule as onChangeImage, using bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTimer(com.norrivan.presentation.databinding.BingeTimerBinding Timer, int fieldId) {
        // Same rule, using bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEpisodeDetails(com.norrivan.presentation.databinding.BingeEpisodeDetailsBinding EpisodeDetails, int fieldId) {
        // Same rule, using bit 0x8.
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
            // Clearing before the children run means a change reported during execution sets a
            // fresh bit for the next pass.
            mDirtyFlags = 0;
        }
        // The flags are not consulted; all four children run on every pass.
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
