/*
 * Binds a series view model to the series details tab. Six observable fields of the view model
 * drive text, visibility and a drawable on the tab's views, and four button clicks are routed back
 * to the view model. Each observable change, each new view model and each full invalidation sets a
 * bit in mDirtyFlags and asks for a rebind. executeBindings then takes and clears those bits under
 * the object lock and re-reads only the groups whose bits are set. Clicks go through four
 * listeners built once in the constructor to _internalCallbackOnClick, which reads the current
 * view model at the moment of the click.
 */
package com.norrivan.presentation.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;
import com.norrivan.presentation.generated.callback.OnClickListener;

/**
 * Implements OnClickListener.Listener so that the four listeners built in the constructor can call
 * back into _internalCallbackOnClick.
 */
public class FragmentSeriesDetailsTabBindingImpl extends FragmentSeriesDetailsTabBinding implements OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that carry no binding expression are found by id and placed in slots 11 to 15 of the
     * array that mapBindings fills; the bound views take slots 0 to 10.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each entry pairs a view id with the slot index the private constructor reads it from,
        // for example dividerTop goes to slot 13.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.seriesScrollView, 11);
        sViewsWithIds.put(R.id.placeholder, 12);
        sViewsWithIds.put(R.id.dividerTop, 13);
        sViewsWithIds.put(R.id.queueButtons, 14);
        sViewsWithIds.put(R.id.dividerBottom, 15);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The button in slot 8 calls onAddToQueueClicked and is visible only while queued is false or
     * null.
     */
    @NonNull
    private final android.widget.Button mboundView8;
    /**
     * The button in slot 9 calls onRemoveFromQueueClicked and is visible only while queued is
     * true, so it always shows the opposite state to slot 8.
     */
    @NonNull
    private final android.widget.Button mboundView9;
    // listeners
    private final android.view.View.OnClickListener mCallback62;
    /**
     * Each listener holds the source id it was built with (mCallback61 to 1, 62 to 2, 63 to 3, 64
     * to 4), and _internalCallbackOnClick switches on that id.
     */
    private final android.view.View.OnClickListener mCallback63;
    private final android.view.View.OnClickListener mCallback64;
    private final android.view.View.OnClickListener mCallback61;

    /**
     * Maps the inflated view tree into 16 slots, indices 0 to 15, and hands the array to the
     * private constructor.
     */
    public FragmentSeriesDetailsTabBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentSeriesDetailsTabBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 6 is the number of observable fields this binding can register, which matches local
        // field ids 0 to 5 in onFieldChange.
        super(bindingComponent, root, 6
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[12]
            , (android.widget.TextView) bindings[1]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (androidx.core.widget.NestedScrollView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the lookup tags that mapBindings used to find the bound views in slots 0 to 10.
        this.buttonPlay.setTag(null);
        this.buttonTrailer.setTag(null);
        this.currentSeason.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView8 = (android.widget.Button) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.Button) bindings[9];
        this.mboundView9.setTag(null);
        this.promotionalMessage.setTag(null);
        this.rating.setTag(null);
        this.synopsis.setTag(null);
        this.title.setTag(null);
        this.years.setTag(null);
        setRootTag(root);
        // listeners
        mCallback62 = new OnClickListener(this, 2);
        mCallback63 = new OnClickListener(this, 3);
        mCallback64 = new OnClickListener(this, 4);
        mCallback61 = new OnClickListener(this, 1);
        // Schedules the first bind with only bit 0x80 set. Every group mask in executeBindings
        // contains 0x80, so every view is written and the click listeners are attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces the all-ones start value. The result
                // still makes every group in executeBindings run.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has work left, including the all-ones value the
            // field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 22 is the view model's variable id, the same id that setViewModel reports through
        // notifyPropertyChanged. Any other id returns false, which tells the caller this binding
        // does not hold that variable.
        if (22 == variableId) {
            setViewModel((com.norrivan.presentation.details.series.SeriesContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.norrivan.presentation.details.series.SeriesContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x40 is in every group mask (0xc1, 0xc2, 0xc4, 0xc8, 0xd0, 0xe0), so a new view
            // model makes every observable be read and re-registered on the next pass. The
            // listener step still needs 0x80, so this does not reattach click listeners.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, and slot n maps
        // to dirty bit 1<<n. For example, a change to queued (slot 2) sets 0x4.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNextSeasonEpisode((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelSeries((androidx.databinding.ObservableField<com.norrivan.domain.Series>) object, fieldId);
            case 2 :
                return onChangeViewModelQueued((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelCurrentSeason((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelCanPlayTrailer((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelPlayDrawable((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 sets bit 0x1, which drives only the play button's text. ObservableField reports set()
     * with field id 0, the all-properties id, so any other id leaves the flags unchanged and
     * returns false.
     */
    private boolean onChangeViewModelNextSeasonEpisode(androidx.databinding.ObservableField<java.lang.String> ViewModelNextSeasonEpisode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 sets bit 0x2, which drives title, years, rating, synopsis, the promotional message
     * and the play button's visibility.
     */
    private boolean onChangeViewModelSeries(androidx.databinding.ObservableField<com.norrivan.domain.Series> ViewModelSeries, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 sets bit 0x4, which drives the visibility of the two queue buttons.
     */
    private boolean onChangeViewModelQueued(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelQueued, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3 sets bit 0x8, which drives the current season text.
     */
    private boolean onChangeViewModelCurrentSeason(androidx.databinding.ObservableField<java.lang.String> ViewModelCurrentSeason, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 sets bit 0x10, which drives the trailer button's visibility.
     */
    private boolean onChangeViewModelCanPlayTrailer(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelCanPlayTrailer, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 sets bit 0x20, which drives the play button's drawable.
     */
    private boolean onChangeViewModelPlayDrawable(androidx.databinding.ObservableField<java.lang.Integer> ViewModelPlayDrawable, int fieldId) {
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
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A change that arrives during this pass
        // sets fresh bits and is handled by a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelQueuedGetValue = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelQueued = null;
        java.lang.String viewModelCurrentSeasonGetValue = null;
        boolean viewModelSeriesGetNextEpisodeJavaLangObjectNull = false;
        int viewModelCanPlayTrailerGetValueVIEWVISIBLEViewGONE = 0;
        java.lang.String viewModelNextSeasonEpisodeGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelQueuedGetValue = false;
        int viewModelQueuedGetValueViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelCurrentSeason = null;
        java.lang.String viewModelSeriesPromotionalMessage = null;
        com.norrivan.domain.SeasonEpisode viewModelSeriesGetNextEpisode = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelCanPlayTrailer = null;
        java.lang.Boolean viewModelCanPlayTrailerGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelCanPlayTrailerGetValue = false;
        androidx.databinding.ObservableField<java.lang.Integer> viewModelPlayDrawable = null;
        java.lang.Integer viewModelPlayDrawableGetValue = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelNextSeasonEpisode = null;
        androidx.databinding.ObservableField<com.norrivan.domain.Series> viewModelSeries = null;
        com.norrivan.domain.Series viewModelSeriesGetValue = null;
        int viewModelSeriesGetNextEpisodeViewVISIBLEViewGONE = 0;
        int viewModelSeriesPromotionalMessageEmptyViewGONEViewVISIBLE = 0;
        int viewModelQueuedGetValueViewVISIBLEViewGONE = 0;
        java.lang.String viewModelSeriesSynopsis = null;
        java.lang.String viewModelSeriesSynopsisEmptyBlankViewSeriesSynopsis = null;
        java.lang.String viewModelSeriesTitle = null;
        java.lang.String viewModelSeriesRating = null;
        int viewModelSeriesRatingEmptyViewGONEViewVISIBLE = 0;
        java.lang.String viewModelSeriesYears = null;
        boolean viewModelSeriesPromotionalMessageEquals = false;
        boolean viewModelSeriesSynopsisJavaLangObjectNull = false;
        boolean viewModelSeriesRatingIsEmpty = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelSeriesGetNextEpisodeJavaLangObjectNull = false;
        // mViewModel is read once. A null view model leaves every value below at null, false or 0,
        // and the registrations are then given null.
        com.norrivan.presentation.details.series.SeriesContract.ViewModel viewModel = mViewModel;

        // 0xff covers the six field bits plus 0x40 (new view model) and 0x80 (full invalidation).
        // Each group below combines its own field bit with 0xc0.
        if ((dirtyFlags & 0xffL) != 0) {


            // Runs when nextSeasonEpisode changed, when the view model was replaced, or when
            // everything was invalidated.
            if ((dirtyFlags & 0xc1L) != 0) {

                    // read viewModel.nextSeasonEpisode
                    viewModelNextSeasonEpisode = viewModel != null ? viewModel.getNextSeasonEpisode() : null;
                    // Registers the current field as slot 0, or null when there is no view model,
                    // so that later set() calls on it reach onFieldChange.
                    updateRegistration(0, viewModelNextSeasonEpisode);


                    if (viewModelNextSeasonEpisode != null) {
                        // read viewModel.nextSeasonEpisode.get()
                        viewModelNextSeasonEpisodeGetValue = viewModelNextSeasonEpisode.get();
                    }
            }
            // Series group: all six texts and the next-episode test come from one series value
            // read here.
            if ((dirtyFlags & 0xc2L) != 0) {

                    // read viewModel.series
                    viewModelSeries = viewModel != null ? viewModel.getSeries() : null;
                    updateRegistration(1, viewModelSeries);


                    if (viewModelSeries != null) {
                        // read viewModel.series.get()
                        viewModelSeriesGetValue = viewModelSeries.get();
                    }


                    // With no series value every text stays null and next episode stays null, so
                    // the play button ends up GONE.
                    if (viewModelSeriesGetValue != null) {
                        // read viewModel.series.getNextEpisode()
                        viewModelSeriesGetNextEpisode = viewModelSeriesGetValue.getNextEpisode();
                        // read viewModel.series.getPromotionalMessage()
                        viewModelSeriesPromotionalMessage = viewModelSeriesGetValue.getPromotionalMessage();
                        // read viewModel.series.getSynopsis()
                        viewModelSeriesSynopsis = viewModelSeriesGetValue.getSynopsis();
                        // read viewModel.series.getTitle()
                        viewModelSeriesTitle = viewModelSeriesGetValue.getTitle();
                        // read viewModel.series.getRating()
                        viewModelSeriesRating = viewModelSeriesGetValue.getRating();
                        // read viewModel.series.getYears()
                        viewModelSeriesYears = viewModelSeriesGetValue.getYears();
                    }


                    // read viewModel.series.getNextEpisode() != null
                    viewModelSeriesGetNextEpisodeJavaLangObjectNull = (viewModelSeriesGetNextEpisode) != (null);
                    // read viewModel.series.getSynopsis() == null
                    viewModelSeriesSynopsisJavaLangObjectNull = (viewModelSeriesSynopsis) == (null);
                // The high bits set here and in the similar steps below record which side of a
                // test was taken, in the local copy of the flags only. The view writes further
                // down use the computed values directly.
                if((dirtyFlags & 0xc2L) != 0) {
                    if(viewModelSeriesSynopsisJavaLangObjectNull) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                // Only an exact empty string hides the message. A null message gives false and
                // stays VISIBLE with null text, and a single space stays VISIBLE too.
                if (viewModelSeriesPromotionalMessage != null) {
                    // read viewModel.series.getPromotionalMessage().equals("")
                    viewModelSeriesPromotionalMessageEquals = viewModelSeriesPromotionalMessage.equals("");
                }
                if((dirtyFlags & 0xc2L) != 0) {
                    if(viewModelSeriesPromotionalMessageEquals) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                // Rating follows the same rule: null counts as not empty and stays VISIBLE, and
                // only "" gives GONE.
                if (viewModelSeriesRating != null) {
                    // read viewModel.series.getRating().isEmpty()
                    viewModelSeriesRatingIsEmpty = viewModelSeriesRating.isEmpty();
                }
                if((dirtyFlags & 0xc2L) != 0) {
                    if(viewModelSeriesRatingIsEmpty) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }


                    androidxDatabindingViewDataBindingSafeUnboxViewModelSeriesGetNextEpisodeJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSeriesGetNextEpisodeJavaLangObjectNull);
                    // read viewModel.series.getPromotionalMessage().equals("") ? View.GONE : View.VISIBLE
                    viewModelSeriesPromotionalMessageEmptyViewGONEViewVISIBLE = ((viewModelSeriesPromotionalMessageEquals) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read viewModel.series.getRating().isEmpty() ? View.GONE : View.VISIBLE
                    viewModelSeriesRatingEmptyViewGONEViewVISIBLE = ((viewModelSeriesRatingIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                if((dirtyFlags & 0xc2L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelSeriesGetNextEpisodeJavaLangObjectNull) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.series.getNextEpisode() != null) ? View.VISIBLE : View.GONE
                    viewModelSeriesGetNextEpisodeViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelSeriesGetNextEpisodeJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // safeUnbox turns a null Boolean into false. So an unset queued shows the slot-8 add
            // button and hides the slot-9 remove button, and true swaps them.
            if ((dirtyFlags & 0xc4L) != 0) {

                    // read viewModel.queued
                    viewModelQueued = viewModel != null ? viewModel.getQueued() : null;
                    updateRegistration(2, viewModelQueued);


                    if (viewModelQueued != null) {
                        // read viewModel.queued.get()
                        viewModelQueuedGetValue = viewModelQueued.get();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.queued.get())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelQueuedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelQueuedGetValue);
                if((dirtyFlags & 0xc4L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelQueuedGetValue) {
                            dirtyFlags |= 0x200L;
                                dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x4000L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.queued.get()) ? View.GONE : View.VISIBLE
                    viewModelQueuedGetValueViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelQueuedGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.queued.get()) ? View.VISIBLE : View.GONE
                    viewModelQueuedGetValueViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelQueuedGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The current season text is passed through unchanged, null included.
            if ((dirtyFlags & 0xc8L) != 0) {

                    // read viewModel.currentSeason
                    viewModelCurrentSeason = viewModel != null ? viewModel.getCurrentSeason() : null;
                    updateRegistration(3, viewModelCurrentSeason);


                    if (viewModelCurrentSeason != null) {
                        // read viewModel.currentSeason.get()
                        viewModelCurrentSeasonGetValue = viewModelCurrentSeason.get();
                    }
            }
            // Null or false hides the trailer button with GONE; only true shows it.
            if ((dirtyFlags & 0xd0L) != 0) {

                    // read viewModel.canPlayTrailer
                    viewModelCanPlayTrailer = viewModel != null ? viewModel.getCanPlayTrailer() : null;
                    updateRegistration(4, viewModelCanPlayTrailer);


                    if (viewModelCanPlayTrailer != null) {
                        // read viewModel.canPlayTrailer.get()
                        viewModelCanPlayTrailerGetValue = viewModelCanPlayTrailer.get();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.canPlayTrailer.get())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelCanPlayTrailerGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCanPlayTrailerGetValue);
                if((dirtyFlags & 0xd0L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelCanPlayTrailerGetValue) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.canPlayTrailer.get()) ? View.VISIBLE : View.GONE
                    viewModelCanPlayTrailerGetValueVIEWVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelCanPlayTrailerGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The drawable value stays null when there is no view model or the field holds null.
            if ((dirtyFlags & 0xe0L) != 0) {

                    // read viewModel.playDrawable
                    viewModelPlayDrawable = viewModel != null ? viewModel.getPlayDrawable() : null;
                    updateRegistration(5, viewModelPlayDrawable);


                    if (viewModelPlayDrawable != null) {
                        // read viewModel.playDrawable.get()
                        viewModelPlayDrawableGetValue = viewModelPlayDrawable.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xc2L) != 0) {

                // read viewModel.series.getSynopsis() == null ? "" : viewModel.series.getSynopsis()
                viewModelSeriesSynopsisEmptyBlankViewSeriesSynopsis = ((viewModelSeriesSynopsisJavaLangObjectNull) ? ("") : (viewModelSeriesSynopsis));

            // The synopsis is set to "" instead of null when the series has none; the other texts
            // are passed exactly as read.
            if ((dirtyFlags & 0xc2L) != 0) {

                // The play button's visibility comes from series.getNextEpisode(), while its text
                // comes from nextSeasonEpisode under mask 0xc1, so the two can update in separate
                // passes.
                this.buttonPlay.setVisibility(viewModelSeriesGetNextEpisodeViewVISIBLEViewGONE);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.promotionalMessage, viewModelSeriesPromotionalMessage);
                this.promotionalMessage.setVisibility(viewModelSeriesPromotionalMessageEmptyViewGONEViewVISIBLE);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rating, viewModelSeriesRating);
                this.rating.setVisibility(viewModelSeriesRatingEmptyViewGONEViewVISIBLE);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.synopsis, viewModelSeriesSynopsisEmptyBlankViewSeriesSynopsis);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelSeriesTitle);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.years, viewModelSeriesYears);
            }
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            // Only the second of the four drawable arguments carries a value, and a null Integer
            // is passed through as it is.
            com.norrivan.presentation.core.binding.DrawableBindingKt.setDrawable(this.buttonPlay, null, viewModelPlayDrawableGetValue, null, null);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.buttonTrailer.setVisibility(viewModelCanPlayTrailerGetValueVIEWVISIBLEViewGONE);
        }
        // Listeners are attached only when 0x80 is set by invalidateAll. setViewModel does not
        // need to reattach them, because the callback reads mViewModel at click time.
        if ((dirtyFlags & 0x80L) != 0) {

            this.buttonPlay.setOnClickListener(mCallback61);
            this.buttonTrailer.setOnClickListener(mCallback62);
            this.mboundView8.setOnClickListener(mCallback63);
            this.mboundView9.setOnClickListener(mCallback64);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // The next-episode text is written to the play button even while series visibility has
            // it GONE.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonPlay, viewModelNextSeasonEpisodeGetValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.currentSeason, viewModelCurrentSeasonGetValue);
        }
        // Example: queued.set(true) reaches onFieldChange with slot 2 and sets 0x4. In this pass
        // 0x4 & 0xc4 is non-zero, so slot 8 goes GONE and slot 9 goes VISIBLE, while 0x4 & 0xc2 is
        // 0, so the series views are left untouched.
        if ((dirtyFlags & 0xc4L) != 0) {

            this.mboundView8.setVisibility(viewModelQueuedGetValueViewGONEViewVISIBLE);
            this.mboundView9.setVisibility(viewModelQueuedGetValueViewVISIBLEViewGONE);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.series.get()
        com.norrivan.domain.Series viewModelSeriesGet = null;
        // viewModel
        com.norrivan.presentation.details.series.SeriesContract.ViewModel viewModel = mViewModel;
        // viewModel.series.get() != null
        boolean viewModelSeriesGetJavaLangObjectNull = false;
        // viewModel.series != null
        boolean viewModelSeriesJavaLangObjectNull = false;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        // viewModel.series
        androidx.databinding.ObservableField<com.norrivan.domain.Series> viewModelSeries = null;


        // sourceId is the id each listener was built with: 1 for play, 2 for trailer, 3 for add to
        // queue, 4 for remove from queue. Any other id does nothing, and a null view model makes
        // every case a no-op.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                // viewModel
                // viewModel.onPlayClicked(viewModel.series.get().getPlaylistId())

                if (viewModelJavaLangObjectNull) {

                    // viewModel.series
                    viewModelSeries = viewModel.getSeries();

                    // viewModel.series != null
                    viewModelSeriesJavaLangObjectNull = (viewModelSeries) != (null);


                    // Play is forwarded only when the view model, its series field and the series
                    // value are all non-null; otherwise the click is dropped without notice.
                    if (viewModelSeriesJavaLangObjectNull) {


                        // viewModel.series.get()
                        viewModelSeriesGet = viewModelSeries.get();

                        // viewModel.series.get() != null
                        viewModelSeriesGetJavaLangObjectNull = (viewModelSeriesGet) != (null);


                        if (viewModelSeriesGetJavaLangObjectNull) {


                            // The playlist id is taken from the series value at click time, not
                            // from the state of the last bind.
                            viewModel.onPlayClicked(viewModelSeriesGet.getPlaylistId());
                        }
                    }
                }
                break;
            }
            case 4: {
                // viewModel != null
                // viewModel != null
                // viewModel.onRemoveFromQueueClicked()
                if (viewModelJavaLangObjectNull) {


                    // Sent from the slot-9 button, which is visible only while queued is true.
                    viewModel.onRemoveFromQueueClicked();
                }
                break;
            }
            case 3: {
                // viewModel != null
                // viewModel != null
                // viewModel.onAddToQueueClicked()

                if (viewModelJavaLangObjectNull) {


                    // Sent from the slot-8 button, which is visible while queued is false or null.
                    viewModel.onAddToQueueClicked();
                }
                break;
            }
            case 2: {
                // viewModel != null
                // viewModel.playTrailer()

                if (viewModelJavaLangObjectNull) {


                    // Sent from the trailer button, which is visible only while canPlayTrailer is
                    // true.
                    viewModel.playTrailer();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
