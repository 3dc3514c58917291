/*
 * Fills the episode details views from an EpisodeViewModel and sends the play and download clicks
 * back to it. Setting the episode, a change in its downloadText observable, or a call to
 * invalidateAll each set a bit in mDirtyFlags and request a rebind. executeBindings then snapshots
 * and clears the bits, derives text, visibility and drawable values from the model, and writes
 * only the views whose inputs changed. Bit 0x1 is downloadText, 0x2 is the episode variable and
 * 0x4 is a full invalidate; bits 0x8 to 0x100 only record branch choices inside one pass.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;

public class EpisodeItemDetailsBindingImpl extends EpisodeItemDetailsBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no bound value take the slots after the bound ones: 8, 9 and
        // 10.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.dividerDetails, 8);
        sViewsWithIds.put(R.id.dividerTop, 9);
        sViewsWithIds.put(R.id.dividerBottom, 10);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Download button listener, source id 2.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback47;
    /**
     * Play button listener, source id 1.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback46;

    public EpisodeItemDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: 0 is the root, 1 to 7 are views with bound values, and 8 to 10 are the
        // id-only views listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private EpisodeItemDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 is the downloadText observable. Slots map to the superclass order as
        // follows: 6 is download, 5 is play, 10, 8 and 9 are the bottom, details and top dividers,
        // 4 is duration, 2 is rating, 3 is release year, 7 is synopsis and 1 is title.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[1]
            );
        // The tags used to locate the bound views are cleared once mapping is done.
        this.buttonDownload.setTag(null);
        this.buttonPlay.setTag(null);
        this.duration.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rating.setTag(null);
        this.releaseYear.setTag(null);
        this.synopsis.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback47 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 2);
        // Both wrappers call _internalCallbackOnClick with their source id, so one method handles
        // both buttons.
        mCallback46 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside the 0x6 and 0x7 masks and is the only bit that sets the click
                // listeners, so a full invalidate rebuilds everything.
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
        // Id 5 is the episode variable, the same id that setEpisode passes to
        // notifyPropertyChanged.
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
        // Marks bit 0x2, notifies observers of property 5, then schedules executeBindings; the
        // views change only on that later pass.
        this.mEpisode = Episode;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the observable registered by updateRegistration(0, ...) in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeEpisodeDownloadText((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEpisodeDownloadText(androidx.databinding.ObservableField<java.lang.Integer> EpisodeDownloadText, int fieldId) {
        // An all-properties change of downloadText sets 0x1, which reruns only the download text.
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
        // Every derived value starts at a default, so a null episode yields null texts, 0 minutes,
        // no download button and drawable 0.
        long dirtyFlags = 0;
        androidx.databinding.ObservableField<java.lang.Integer> episodeDownloadText = null;
        java.lang.String rating = null;
        boolean showDownload = false;
        int durationMinutes = 0;
        java.lang.String releaseYear = null;
        java.lang.String episodeSynopsis = null;
        boolean isSynopsisNull = false;
        java.lang.String episodeTitle = null;
        int getPlayDrawable = 0;
        int episodeDownloadTextUnboxed = 0;
        boolean isDurationTextNull = false;
        java.lang.String durationText = null;
        int showDownloadViewGONEViewVISIBLE = 0;
        java.lang.String synopsisText = null;

        // Bits are copied and cleared under the lock, so a change arriving during this pass sets
        // new bits and causes another rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mEpisode is read once, so a concurrent setEpisode cannot mix two models in one pass.
        com.norrivan.presentation.details.series.EpisodeViewModel episode = mEpisode;

        // 0x7 covers any of downloadText, the episode or a full invalidate.
        if ((dirtyFlags & 0x7L) != 0) {
            // Model-derived values are recomputed only for 0x2 or 0x4; a downloadText change alone
            // (0x1) skips this block.
            if ((dirtyFlags & 0x6L) != 0) {
                if (episode != null) {
                    // read episode.rating
                    rating = episode.getRating();
                    // read episode.durationInMinutes
                    durationMinutes = episode.getDurationInMinutes();
                    // read episode.showDownload
                    showDownload = episode.getShowDownload();
                    // read episode.releaseYear
                    releaseYear = episode.getReleaseYear();
                    // read episode.synopsis
                    episodeSynopsis = episode.getSynopsis();
                    // read episode.playDrawable
                    getPlayDrawable = episode.getPlayDrawable();
                    // read episode.title
                    episodeTitle = episode.getTitle();
                }
                // Records the showDownload branch in the local copy of the flags only.
                if(showDownload) {
                        dirtyFlags |= 0x10L;
                    }
                    else {
                        dirtyFlags |= 0x8L;
                    }

                // duration text formatted from the minutes string resource
                durationText = java.lang.String.format(this.duration.getResources().getString(R.string.details_duration_minutes), durationMinutes);
                // True gives VISIBLE. False, including the null-episode default, gives GONE, so
                // the button takes no space.
                showDownloadViewGONEViewVISIBLE = showDownload ? android.view.View.VISIBLE : android.view.View.GONE;

                // A null synopsis is replaced by an empty string further down.
                isSynopsisNull = (episodeSynopsis) == (null);
                if(isSynopsisNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }

                isDurationTextNull = (durationText) == (null);
                if(isDurationTextNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // downloadText is read on every 0x7 pass, including passes caused only by its own
                // change.
                java.lang.Integer episodeDownloadTextGet = null;
                if (episode != null) {
                    episodeDownloadText = episode.getDownloadText();
                }
                // Starts observing the current observable as field 0 and drops any earlier one, so
                // a new episode's downloadText replaces the old one; null stops observation.
                updateRegistration(0, episodeDownloadText);

                if (episodeDownloadText != null) {
                    // read episode.downloadText.get()
                    episodeDownloadTextGet = episodeDownloadText.get();
                }
                // safeUnbox turns a null Integer into 0. The value goes to setText(int), which
                // treats it as a string resource id.
                episodeDownloadTextUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(episodeDownloadTextGet);
        }
        // Null synopsis and duration become empty strings here, so those views receive text rather
        // than null.
        if ((dirtyFlags & 0x6L) != 0) {
            durationText = isDurationTextNull ? "" : durationText;
            synopsisText = isSynopsisNull ? "" : episodeSynopsis;
        }
        // The listeners do not depend on the model, so they are set only on a full invalidate.
        if ((dirtyFlags & 0x4L) != 0) {
            this.buttonDownload.setOnClickListener(mCallback47);
            this.buttonPlay.setOnClickListener(mCallback46);
        }
        // The download text follows its observable, so it is written for any of the three bits.
        if ((dirtyFlags & 0x7L) != 0) {
            this.buttonDownload.setText(episodeDownloadTextUnboxed);
        }
        // Model-derived views are written only when the episode changed or everything was
        // invalidated.
        if ((dirtyFlags & 0x6L) != 0) {
            this.buttonDownload.setVisibility(showDownloadViewGONEViewVISIBLE);
            // Passes the model's play drawable id, with the other three arguments null.
            com.norrivan.presentation.core.binding.DrawableBindingKt.setDrawable(this.buttonPlay, null, getPlayDrawable, null, null);
            // TextViewBindingAdapter.setText leaves a view untouched when its text is unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.duration, durationText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rating, rating);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.releaseYear, releaseYear);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.synopsis, synopsisText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, episodeTitle);
        }
    }
    /**
     * Dispatches clicks by source id: 2 calls download on the episode and 1 calls onPlayClicked.
     * When no episode is set, a click does nothing.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.norrivan.presentation.details.series.EpisodeViewModel episode = mEpisode;
        boolean episodeJavaLangObjectNull = false;

        switch(sourceId) {
            case 2: {
                // True when an episode is set.
                episodeJavaLangObjectNull = (episode) != (null);
                if (episodeJavaLangObjectNull) {
                    episode.download();
                }
                break;
            }
            case 1: {
                episodeJavaLangObjectNull = (episode) != (null);
                if (episodeJavaLangObjectNull) {
                    episode.onPlayClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
