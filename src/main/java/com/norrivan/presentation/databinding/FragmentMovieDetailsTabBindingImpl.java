/*
 * Keeps the movie details tab in step with a details view model and sends its button clicks back
 * to that view model. The tab shows title, synopsis, year, rating and duration, and drives the
 * queue, download, trailer and play buttons. Setting the view model, or a change in any of its six
 * observable fields, sets a bit in mDirtyFlags and schedules a rebind. executeBindings then takes
 * and clears those bits under the lock, re-registers on whatever observables the view model now
 * exposes, and updates only the views tied to the bits it took. Click listeners are built once in
 * the constructor; each passes a source id to _internalCallbackOnClick, which picks the view-model
 * method.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.norrivan.domain.model.MovieDetails;
import com.norrivan.presentation.R;
import com.norrivan.presentation.core.binding.DrawableBindingKt;
import com.norrivan.presentation.details.DetailsContract;
import com.norrivan.presentation.generated.callback.OnClickListener;

/**
 * Implementing OnClickListener.Listener lets all five button listeners share one dispatch method,
 * keyed by the source id each was built with.
 */
public class FragmentMovieDetailsTabBindingImpl extends FragmentMovieDetailsTabBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Puts views that carry no bound expression into fixed slots 11 to 16 of the bindings
        // array, found by view id; slots 0 to 10 hold the views that do have expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.detailsScrollView, 11);
        sViewsWithIds.put(R.id.placeholder, 12);
        sViewsWithIds.put(R.id.dividerDetails, 13);
        sViewsWithIds.put(R.id.dividerTop, 14);
        sViewsWithIds.put(R.id.queueButtons, 15);
        sViewsWithIds.put(R.id.dividerBottom, 16);
    }
    /**
     * The root view and the two queue buttons are kept here, not in the base class: mboundView6 is
     * add-to-queue and mboundView7 is remove-from-queue, judging by the clicks and visibility set
     * below.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final Button mboundView6;
    @NonNull
    private final Button mboundView7;

    /**
     * The numbers in the field names do not follow the source ids: mCallback48 is id 1 (download),
     * mCallback49 is 2, mCallback50 is 3, mCallback51 is 4 and mCallback52 is 5 (play).
     */
    @Nullable
    private final View.OnClickListener mCallback50;
    @Nullable
    private final View.OnClickListener mCallback48;
    @Nullable
    private final View.OnClickListener mCallback51;
    @Nullable
    private final View.OnClickListener mCallback49;
    @Nullable
    private final View.OnClickListener mCallback52;
    /**
     * Pending-update bits: 0x1 to 0x20 are one per observable field (local ids 0 to 5), 0x40 is a
     * new view model, and 0x80 is a full refresh that also attaches click listeners. The starting
     * -1 is replaced by invalidateAll in the constructor.
     */
    private  long mDirtyFlags = -1L;

    public FragmentMovieDetailsTabBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the size of the bindings array, one slot for each mapped view, indices 0 to 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentMovieDetailsTabBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is how many observable local fields this binding can listen to, matching the six cases
        // in onFieldChange; the order of the view arguments must match the base constructor's
        // parameters.
        super(bindingComponent, root, 6
            , (Button) bindings[5]
            , (Button) bindings[9]
            , (Button) bindings[8]
            , (NestedScrollView) bindings[11]
            , (View) bindings[16]
            , (View) bindings[13]
            , (View) bindings[14]
            , (TextView) bindings[4]
            , (View) bindings[12]
            , (FrameLayout) bindings[15]
            , (TextView) bindings[2]
            , (TextView) bindings[10]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            );
        // Clears the tags the layout used to locate these views during mapping.
        this.buttonDownload.setTag(null);
        this.buttonPlay.setTag(null);
        this.buttonTrailer.setTag(null);
        this.duration.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (Button) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (Button) bindings[7];
        this.mboundView7.setTag(null);
        this.rating.setTag(null);
        this.synopsis.setTag(null);
        this.title.setTag(null);
        this.year.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can find it from that view
        // later.
        setRootTag(root);
        // The id given to each listener decides which case of _internalCallbackOnClick its button
        // reaches.
        mCallback50 = new OnClickListener(this, 3);
        mCallback48 = new OnClickListener(this, 1);
        mCallback51 = new OnClickListener(this, 4);
        mCallback49 = new OnClickListener(this, 2);
        mCallback52 = new OnClickListener(this, 5);
        // Marks everything dirty, so the first pass fills every view and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs: 0x80 is in every section mask of executeBindings,
                // so that bit alone refreshes all views and any earlier bits add nothing.
                mDirtyFlags = 0x80L;
        }
        // Schedules executeBindings rather than running it now, so several changes before the next
        // pass fold into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A non-zero value means some bits are set that no rebind has yet taken.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 22 is the variable id this layout declares for its view model; any other id returns
        // false, telling the caller the variable does not belong to this layout.
        if (22 == variableId) {
            setViewModel((DetailsContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DetailsContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x40 is in every value mask, so a new view model refreshes all values and
            // re-registers all six observables. It does not reattach listeners, and they need no
            // reattaching because they read mViewModel at click time.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings, so these case
        // numbers must match those calls. A true return makes the base class schedule a rebind;
        // false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMovieDetails((ObservableField<MovieDetails>) object, fieldId);
            case 1 :
                return onChangeViewModelQueued((ObservableField<Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelDownloadVisible((ObservableField<Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelCanPlayTrailer((ObservableField<Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelDurationMinutes((ObservableField<Integer>) object, fieldId);
            case 5 :
                return onChangeViewModelPlayDrawable((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMovieDetails(ObservableField<MovieDetails> ViewModelMovieDetails, int fieldId) {
        // fieldId 0 is the whole-value change an ObservableField reports when set; other ids are
        // ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelQueued(ObservableField<Boolean> ViewModelQueued, int fieldId) {
        // Example: setting queued arrives here with local id 1 and sets 0x2. The next pass then
        // runs only the sections whose mask holds 0x2 (0xc2), leaving the text views untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDownloadVisible(ObservableField<Boolean> ViewModelDownloadVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCanPlayTrailer(ObservableField<Boolean> ViewModelCanPlayTrailer, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDurationMinutes(ObservableField<Integer> ViewModelDurationMinutes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPlayDrawable(ObservableField<Integer> ViewModelPlayDrawable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits in one locked step, so a change that arrives while views are
        // being updated sets fresh bits and brings another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DetailsContract.ViewModel viewModel = mViewModel;
        String viewModelMovieDetailsSynopsis = null;
        String viewModelMovieDetailsTitle = null;
        String viewModelMovieDetailsRating = null;
        String viewModelMovieDetailsReleaseYearText = null;
        boolean synopsisNull = false;
        boolean titleNull = false;
        boolean ratingNull = false;
        boolean releaseYearTextNull = false;
        int ratingVisibility = 0;
        int addToQueueVisibility = 0;
        int removeFromQueueVisibility = 0;
        int downloadVisibility = 0;
        int trailerVisibility = 0;
        String durationText = null;
        boolean durationTextNull = false;
        Integer viewModelPlayDrawable = null;

        // 0xff covers all eight pending bits.
        if ((dirtyFlags & 0xffL) != 0) {

            // 0xc1 passes for a movie-details change (0x1), a new view model (0x40) or a full
            // refresh (0x80). 0xc2, 0xc4, 0xc8, 0xd0 and 0xe0 follow the same pattern, each with
            // one field bit.
            if ((dirtyFlags & 0xc1L) != 0) {
                ObservableField<MovieDetails> viewModelMovieDetailsField = null;
                if (viewModel != null) {
                    // read viewModel.movieDetails
                    viewModelMovieDetailsField = viewModel.getMovieDetails();
                }
                // Listens on slot 0 to the observable now exposed, replacing any earlier one, or
                // drops the listener when it is null. Later sets on it then reach onFieldChange.
                updateRegistration(0, viewModelMovieDetailsField);

                MovieDetails viewModelMovieDetails = null;
                if (viewModelMovieDetailsField != null) {
                    viewModelMovieDetails = viewModelMovieDetailsField.get();
                }

                // This stays 0 when there are no details, so the year view then shows "0".
                int viewModelMovieDetailsReleaseYear = 0;
                if (viewModelMovieDetails != null) {
                    viewModelMovieDetailsSynopsis = viewModelMovieDetails.getSynopsis();
                    viewModelMovieDetailsTitle = viewModelMovieDetails.getTitle();
                    viewModelMovieDetailsReleaseYear = viewModelMovieDetails.getReleaseYear();
                    viewModelMovieDetailsRating = viewModelMovieDetails.getRating();
                }

                // These null checks drive the empty-string fallbacks applied after this block, so
                // missing details show blank text rather than nothing being set.
                synopsisNull = viewModelMovieDetailsSynopsis == null;
                titleNull = viewModelMovieDetailsTitle == null;
                viewModelMovieDetailsReleaseYearText = String.valueOf(viewModelMovieDetailsReleaseYear);
                ratingNull = viewModelMovieDetailsRating == null;

                if((dirtyFlags & 0xc1L) != 0) {
                    if(synopsisNull) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                if((dirtyFlags & 0xc1L) != 0) {
                    if(titleNull) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if((dirtyFlags & 0xc1L) != 0) {
                    if(ratingNull) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                releaseYearTextNull = viewModelMovieDetailsReleaseYearText == null;
                if((dirtyFlags & 0xc1L) != 0) {
                    if(releaseYearTextNull) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
            }

            if ((dirtyFlags & 0xc2L) != 0) {
                ObservableField<Boolean> viewModelQueued = null;
                if (viewModel != null) {
                    // read viewModel.queued
                    viewModelQueued = viewModel.getQueued();
                }
                updateRegistration(1, viewModelQueued);
                // safeUnbox turns a missing field or a null value into false, so with no view
                // model the add button shows and the remove button hides.
                boolean queued = ViewDataBinding.safeUnbox(viewModelQueued != null ? viewModelQueued.get() : null);

                if((dirtyFlags & 0xc2L) != 0) {
                    if(queued) {
                            dirtyFlags |= 0x2000L | 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L | 0x400000L;
                    }
                }
                // The two queue buttons are always opposite: when queued is true the add button is
                // gone and the remove button is visible.
                addToQueueVisibility = queued ? View.GONE : View.VISIBLE;
                removeFromQueueVisibility = queued ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0xc4L) != 0) {
                ObservableField<Boolean> viewModelDownloadVisible = null;
                if (viewModel != null) {
                    // read viewModel.downloadVisible
                    viewModelDownloadVisible = viewModel.getDownloadVisible();
                }
                updateRegistration(2, viewModelDownloadVisible);
                // A missing field or null value counts as false here, which hides the download
                // button.
                boolean downloadVisible = ViewDataBinding.safeUnbox(viewModelDownloadVisible != null ? viewModelDownloadVisible.get() : null);

                if((dirtyFlags & 0xc4L) != 0) {
                    if(downloadVisible) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
                downloadVisibility = downloadVisible ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0xc8L) != 0) {
                ObservableField<Boolean> viewModelCanPlayTrailer = null;
                if (viewModel != null) {
                    // read viewModel.canPlayTrailer
                    viewModelCanPlayTrailer = viewModel.getCanPlayTrailer();
                }
                updateRegistration(3, viewModelCanPlayTrailer);
                // As with download, a missing or null trailer flag hides the trailer button.
                boolean canPlayTrailer = ViewDataBinding.safeUnbox(viewModelCanPlayTrailer != null ? viewModelCanPlayTrailer.get() : null);

                if((dirtyFlags & 0xc8L) != 0) {
                    if(canPlayTrailer) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                trailerVisibility = canPlayTrailer ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0xd0L) != 0) {
                ObservableField<Integer> viewModelDurationMinutes = null;
                if (viewModel != null) {
                    // read viewModel.durationMinutes
                    viewModelDurationMinutes = viewModel.getDurationMinutes();
                }
                updateRegistration(4, viewModelDurationMinutes);
                // When there is no field or value, null is passed on as the format argument. The
                // pattern is read from the duration view's resources.
                Integer durationMinutes = viewModelDurationMinutes != null ? viewModelDurationMinutes.get() : null;
                durationText = String.format(duration.getResources().getString(R.string.details_duration_minutes), durationMinutes);
                durationTextNull = durationText == null;

                if ((dirtyFlags & 0xd0L) != 0) {
                    if (durationTextNull) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
            }

            if ((dirtyFlags & 0xe0L) != 0) {
                ObservableField<Integer> viewModelPlayDrawableField = null;
                if (viewModel != null) {
                    // read viewModel.playDrawable
                    viewModelPlayDrawableField = viewModel.getPlayDrawable();
                }
                updateRegistration(5, viewModelPlayDrawableField);
                // When there is no field, viewModelPlayDrawable stays null and is still passed to
                // setDrawable below.
                if (viewModelPlayDrawableField != null) {
                    viewModelPlayDrawable = viewModelPlayDrawableField.get();
                }
            }
        }

        // The fallbacks run after the read block because the null checks were made there. A null
        // rating becomes "" first, so a missing rating counts as empty too.
        if ((dirtyFlags & 0xc1L) != 0) {
            if (titleNull) {
                viewModelMovieDetailsTitle = "";
            }
            if (synopsisNull) {
                viewModelMovieDetailsSynopsis = "";
            }
            if (releaseYearTextNull) {
                viewModelMovieDetailsReleaseYearText = "";
            }
            if (ratingNull) {
                viewModelMovieDetailsRating = "";
            }
            boolean ratingEmpty = false;
            if (viewModelMovieDetailsRating != null) {
                ratingEmpty = viewModelMovieDetailsRating.isEmpty();
            }
            if((dirtyFlags & 0xc1L) != 0) {
                if(ratingEmpty) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
            // an empty rating hides the rating view
            ratingVisibility = ratingEmpty ? View.GONE : View.VISIBLE;
        }

        if ((dirtyFlags & 0xd0L) != 0) {
            if (durationTextNull) {
                durationText = "";
            }
        }

        // Listeners are attached only on a full refresh (0x80), which happens at construction and
        // in invalidateAll.
        if ((dirtyFlags & 0x80L) != 0) {
            this.buttonDownload.setOnClickListener(mCallback48);
            this.buttonPlay.setOnClickListener(mCallback52);
            this.buttonTrailer.setOnClickListener(mCallback51);
            this.mboundView6.setOnClickListener(mCallback49);
            this.mboundView7.setOnClickListener(mCallback50);
        }
        // Each view update repeats the mask of the block that computed its value; outside that
        // mask the local still holds its default and must not be applied.
        if ((dirtyFlags & 0xc4L) != 0) {
            this.buttonDownload.setVisibility(downloadVisibility);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            DrawableBindingKt.setDrawable(this.buttonPlay, null, viewModelPlayDrawable, null, null);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            this.buttonTrailer.setVisibility(trailerVisibility);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            TextViewBindingAdapter.setText(this.duration, durationText);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            this.mboundView6.setVisibility(addToQueueVisibility);
            this.mboundView7.setVisibility(removeFromQueueVisibility);
        }
        // Rating text and visibility are set together, so a rating that becomes empty is both
        // cleared and hidden in the same pass.
        if ((dirtyFlags & 0xc1L) != 0) {
            TextViewBindingAdapter.setText(this.rating, viewModelMovieDetailsRating);
            this.rating.setVisibility(ratingVisibility);
            TextViewBindingAdapter.setText(this.synopsis, viewModelMovieDetailsSynopsis);
            TextViewBindingAdapter.setText(this.title, viewModelMovieDetailsTitle);
            TextViewBindingAdapter.setText(this.year, viewModelMovieDetailsReleaseYearText);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        DetailsContract.ViewModel viewModel = mViewModel;
        switch (sourceId) {
            case 1:
                if (viewModel != null) {
                    viewModel.onDownloadClicked();
                }
                break;
            case 2:
                if (viewModel != null) {
                    viewModel.onAddToQueueClicked();
                }
                break;
            case 3:
                if (viewModel != null) {
                    viewModel.onRemoveFromQueueClicked();
                }
                break;
            case 4:
                if (viewModel != null) {
                    viewModel.playTrailer();
                }
                break;
            case 5:
                if (viewModel != null) {
                    viewModel.onPlayClicked();
                }
                break;
        }
    }
}
