/*
 * Keeps the episode title, series title and season/episode text views in step with three
 * ObservableField<String> values of the movie-player view model. Setting the view model, or a
 * change in any watched field, sets a bit in mDirtyFlags and asks for a rebind. executeBindings
 * then claims and clears those bits under the lock, re-reads only the fields whose bits are set,
 * moves change listeners to the current field objects and writes the values into the views.
 * invalidateAll marks a bit that every mask includes, so the pass after construction fills all
 * three views.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class BingeEpisodeDetailsBindingImpl extends BingeEpisodeDetailsBinding {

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

    public BingeEpisodeDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 4 views, the root ConstraintLayout and the three text views, into
        // the array; sIncludes and sViewsWithIds are both null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BingeEpisodeDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed-field slots, 0 to 2, matching the cases in
        // onFieldChange; array entries 3, 2 and 1 become episodeTitle, seasonAndEpisode and
        // seriesTitle.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.episodeTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.seasonAndEpisode.setTag(null);
        this.seriesTitle.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Runs before any view model is set, so the first pass reads a null view model and writes
        // null text to all three views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is flag 4, which falls in every mask used by executeBindings (0x19, 0x1a,
                // 0x1c), so all three views refresh; plain assignment is enough because this bit
                // already covers any other pending bits.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 22, the id this class pairs with setViewModel, is accepted; any other id returns
        // false and changes nothing.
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
            // Flag 3 (0x8) lies in masks 0x19, 0x1a and 0x1c, so a new view model makes all three
            // fields be re-read and re-registered.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 episode title, 1 series title,
        // 2 season and episode; a true result makes the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelEpisodeTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelSeriesTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelSeasonAndEpisode((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelEpisodeTitle(androidx.databinding.ObservableField<java.lang.String> ViewModelEpisodeTitle, int fieldId) {
        // fieldId 0 signals that the field's whole value changed; any other id is ignored and no
        // rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelSeriesTitle(androidx.databinding.ObservableField<java.lang.String> ViewModelSeriesTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelSeasonAndEpisode(androidx.databinding.ObservableField<java.lang.String> ViewModelSeasonAndEpisode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a change arriving during this pass sets fresh
        // bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSeasonAndEpisodeGet = null;
        com.norrivan.presentation.player.movie.MoviePlayerContract.ViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelSeriesTitle = null;
        java.lang.String viewModelEpisodeTitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelEpisodeTitle = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelSeasonAndEpisode = null;
        java.lang.String viewModelSeriesTitleGet = null;

        // 0x1f is the union of all five flags, so any pending bit enters the read phase.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is flags 0, 3 and 4: title field changed, view model replaced, or
            // invalidateAll. Example: setViewModel leaves 0x8, and 0x8 meets 0x19, 0x1a and 0x1c,
            // so all three blocks run.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.episodeTitle
                        viewModelEpisodeTitle = viewModel.getEpisodeTitle();
                    }
                    // Moves slot 0's listener to the current field object, or drops it when the
                    // field is null, so later set() calls reach onChangeViewModelEpisodeTitle.
                    updateRegistration(0, viewModelEpisodeTitle);


                    if (viewModelEpisodeTitle != null) {
                        // read viewModel.episodeTitle.get()
                        viewModelEpisodeTitleGet = viewModelEpisodeTitle.get();
                    }
            }
            // 0x1a is flags 1, 3 and 4. Example: only the title field changed, dirty is 0x1; 0x1 &
            // 0x1a and 0x1 & 0x1c are 0, so only episodeTitle is touched.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.seriesTitle
                        viewModelSeriesTitle = viewModel.getSeriesTitle();
                    }
                    updateRegistration(1, viewModelSeriesTitle);


                    if (viewModelSeriesTitle != null) {
                        // read viewModel.seriesTitle.get()
                        viewModelSeriesTitleGet = viewModelSeriesTitle.get();
                    }
            }
            // 0x1c is flags 2, 3 and 4.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.seasonAndEpisode
                        viewModelSeasonAndEpisode = viewModel.getSeasonAndEpisode();
                    }
                    updateRegistration(2, viewModelSeasonAndEpisode);


                    if (viewModelSeasonAndEpisode != null) {
                        // read viewModel.seasonAndEpisode.get()
                        viewModelSeasonAndEpisodeGet = viewModelSeasonAndEpisode.get();
                    }
            }
        }
        // Each write uses the same mask as its read block, so a view is set only when its value
        // was re-read; a null view model or field passes null as the text.
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.episodeTitle, viewModelEpisodeTitleGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.seasonAndEpisode, viewModelSeasonAndEpisodeGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.seriesTitle, viewModelSeriesTitleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.episodeTitle
        flag 1 (0x2L): viewModel.seriesTitle
        flag 2 (0x4L): viewModel.seasonAndEpisode
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
