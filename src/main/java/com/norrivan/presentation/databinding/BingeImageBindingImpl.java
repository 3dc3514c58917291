/*
 * Loads the episode image from the movie-player view model's ObservableField<String> into
 * episodeImage through ImageBindingKt.loadImage. setViewModel, or a change in that field, sets a
 * bit in mDirtyFlags and requests a rebind. executeBindings claims the bits under the lock,
 * re-reads the field, moves the change listener to the current field object and passes the string
 * to loadImage. invalidateAll at the end of construction forces the first load.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class BingeImageBindingImpl extends BingeImageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BingeImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two views are mapped: the root ConstraintLayout at index 0 and the image view at index
        // 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private BingeImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed-field slot, slot 0, used for the image field.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            );
        this.episodeImage.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // No view model is set yet, so the first pass hands loadImage a null string.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is flag 4, inside mask 0x7, so the next pass re-reads and reloads the image.
                mDirtyFlags = 0x4L;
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
        // Only id 22 is accepted; other ids return false without touching state.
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
        synchronized(this) {
            // Flag 1 (0x2) is inside mask 0x7, so replacing the view model reloads the image.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field; a true result from the handler makes the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelEpisodeImage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelEpisodeImage(androidx.databinding.ObservableField<java.lang.String> ViewModelEpisodeImage, int fieldId) {
        // fieldId 0 marks a whole-value change; other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Claiming and clearing under the lock lets changes made during the pass set new bits for
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEpisodeImageGet = null;
        com.norrivan.presentation.player.movie.MoviePlayerContract.ViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelEpisodeImage = null;

        // 0x7 covers all three flags, so any pending bit re-reads the field; a null view model or
        // field leaves the string null.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.episodeImage
                    viewModelEpisodeImage = viewModel.getEpisodeImage();
                }
                // Re-points slot 0's listener at the current field object, or drops it on null, so
                // later set() calls reach onChangeViewModelEpisodeImage.
                updateRegistration(0, viewModelEpisodeImage);


                if (viewModelEpisodeImage != null) {
                    // read viewModel.episodeImage.get()
                    viewModelEpisodeImageGet = viewModelEpisodeImage.get();
                }
        }
        // Same mask as the read, so loadImage runs on every pass, even when the string equals the
        // previous one.
        if ((dirtyFlags & 0x7L) != 0) {

            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.episodeImage, viewModelEpisodeImageGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.episodeImage
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
