/*
 * Implements the binge fragment binding as a container for four included layouts: timer, image,
 * episode details and buttons. The constructor registers each as a contained binding and as an
 * observed local field, so a change in any child sets a dirty bit here. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each pass the call on to all four
 * children, so the screen rebinds as one unit. setViewModel only stores the model, and
 * executeBindings does not read it.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentBingeBindingImpl extends FragmentBingeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root layout, holds four includes tagged binge_timer, binge_image,
        // binge_episode_details and binge_buttons. They go to slots 1 to 4 and are inflated with
        // the matching layouts; size 5 covers the root plus these four.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"binge_timer", "binge_image", "binge_episode_details", "binge_buttons"},
            new int[] {1, 2, 3, 4},
            new int[] {com.norrivan.presentation.R.layout.binge_timer,
                com.norrivan.presentation.R.layout.binge_image,
                com.norrivan.presentation.R.layout.binge_episode_details,
                com.norrivan.presentation.R.layout.binge_buttons});
        // No plain views are looked up by id; only the root and the includes are used.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    // state
    private long mDirtyFlags = -1L;
    public FragmentBingeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentBingeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 4 reserves observed field ids 0 to 3 for the children.
        // Arguments follow field-name order, so buttons comes from slot 4 and timer from slot 1.
        super(bindingComponent, root, 4
            , (com.norrivan.presentation.databinding.BingeButtonsBinding) bindings[4]
            , (com.norrivan.presentation.databinding.BingeEpisodeDetailsBinding) bindings[3]
            , (com.norrivan.presentation.databinding.BingeImageBinding) bindings[2]
            , (com.norrivan.presentation.databinding.BingeTimerBinding) bindings[1]
            );
        // Making this binding each child's container routes the child's rebind requests through
        // this binding.
        setContainedBinding(this.buttons);
        setContainedBinding(this.episodeDetails);
        setContainedBinding(this.image);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.timer);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 marks a full invalidate. Bits 0x1 to 0x8 are the per-child change bits set
                // by the onChange methods.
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
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Children are checked only after this binding's own bits, and the first child with
        // pending work returns true.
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
        // Id 22 is the view model variable; any other id returns false.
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
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Each child gets the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        timer.setLifecycleOwner(lifecycleOwner);
        image.setLifecycleOwner(lifecycleOwner);
        episodeDetails.setLifecycleOwner(lifecycleOwner);
        buttons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Local field ids differ from slot order: 0 is the image, 1 the buttons, 2 the timer and 3
        // the episode details, so a change in the timer sets bit 0x4.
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
    private boolean onChangeImage(com.norrivan.presentation.databinding.BingeImageBinding ImageBinding, int fieldId) {
        // Only fieldId 0, the catch-all id for a change to the whole object, marks this binding
        // dirty and returns true. Any other property change of the child is ignored here.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButtons(com.norrivan.presentation.databinding.BingeButtonsBinding ButtonsBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTimer(com.norrivan.presentation.databinding.BingeTimerBinding TimerBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEpisodeDetails(com.norrivan.presentation.databinding.BingeEpisodeDetailsBinding EpisodeDetailsBinding, int fieldId) {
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
            mDirtyFlags = 0;
        }
        // Runs each child's pending bindings now, in timer, image, details, buttons order, instead
        // of leaving them to the child's own schedule.
        executeBindingsOn(timer);
        executeBindingsOn(image);
        executeBindingsOn(episodeDetails);
        executeBindingsOn(buttons);
    }
}
