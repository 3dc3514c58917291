/*
 * Binds one episode tile to an EpisodeViewModel: a formatted season-and-episode header, a label
 * shown only for free episodes, a poster image and a progress bar. setEpisode stores the model and
 * sets dirty bit 0x1, invalidateAll sets bit 0x2, and both ask for a rebind. executeBindings later
 * takes and clears those bits, reads the model once and pushes the values into the views. A click
 * listener built in the constructor routes poster taps into _internalCallbackOnClick, which
 * forwards them to the model's onPlayClicked. The dirty bits are changed inside synchronized
 * blocks on this binding.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;

public class EpisodeItemImageBindingImpl extends EpisodeItemImageBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The placeholder has an id but no bound value, so it is found by id and stored in slot 5
        // of the bindings array.
        sViewsWithIds.put(R.id.placeholder, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;

    // OnClickListener
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    // property helper
    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // No observable fields are tracked, because the constructor passes a local field count of
        // 0, so a field change never triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }


    // state
    private long mDirtyFlags = -1L;
    public EpisodeItemImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fills a six-slot array from the view tree: 0 is the root layout, 1 the poster, 2 the
        // free-to-watch text, 3 the header, 4 the progress bar and 5 the placeholder.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private EpisodeItemImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ProgressBar) bindings[4]
            );
        this.header.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.poster.setTag(null);
        this.progress.setTag(null);
        // Links the root view to this binding so the binding can be retrieved from that view
        // later.
        setRootTag(root);
        // listeners
        mCallback8 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        // Runs last, after the click listener exists, so the first pass binds every value and also
        // attaches that listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 instead of OR-ing loses nothing, because 0x2 passes both the 0x3
                // value check and the 0x2 listener check in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending, including the initial -1 that is present
            // before the constructor's first invalidate.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 5 is the episode variable. Any other id returns false, so the caller can tell that
        // the variable was not handled here.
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
        synchronized(this) {
            // Only bit 0x1 is set, so the next pass refreshes the views but does not re-attach the
            // click listener.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property 5 before scheduling the rebind that applies the new
        // model.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setEpisode that arrives during the pass
            // sets a fresh bit and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field/variable
        com.norrivan.presentation.details.series.EpisodeViewModel episode = mEpisode;
        // 1: episode.seasonNumber
        // 2: episode.episodeNumber
        // 3: episode.showProgress
        // 4: episode.freeToWatch
        // 5: episode.image
        // 6: episode.progress
        // 7: episode
        // 8: String.format(@string/details_header,{episode.seasonNumber,episode.episodeNumber})
        // 9: (episode.freeToWatch) ? View.VISIBLE : View.GONE
        // 10: (episode.showProgress) ? View.VISIBLE : View.GONE


        // read episode.seasonNumber
        java.lang.String episodeSeasonNumber = null;
        // read episode.episodeNumber
        java.lang.String episodeEpisodeNumber = null;
        // read episode.showProgress
        boolean episodeShowProgress = false;
        // read episode.freeToWatch
        boolean episodeFreeToWatch = false;
        // read episode.image
        java.lang.String episodeImage = null;
        // read episode.progress
        int episodeProgress = 0;
        // read String.format(@string/details_header,{episode.seasonNumber,episode.episodeNumber})
        java.lang.String episodeSeasonNumberEpisodeEpisodeNumber = null;
        // read (episode.freeToWatch) ? View.VISIBLE : View.GONE
        int episodeFreeToWatchViewVISIBLEViewGONE = 0;
        // read (episode.showProgress) ? View.VISIBLE : View.GONE
        int episodeShowProgressViewVISIBLEViewGONE = 0;

        // Runs on either a model change (0x1) or a full invalidate (0x2). With a null model the
        // locals keep their defaults: the free label and the progress bar become GONE, progress is
        // 0, and the header is formatted with two null arguments.
        if ((dirtyFlags & 0x3L) != 0) {



                if (episode != null) {
                    // read episode.seasonNumber
                    episodeSeasonNumber = episode.getSeasonNumber();
                    // read episode.episodeNumber
                    episodeEpisodeNumber = episode.getEpisodeNumber();
                    // read episode.showProgress
                    episodeShowProgress = episode.getShowProgress();
                    // read episode.freeToWatch
                    episodeFreeToWatch = episode.getFreeToWatch();
                    // read episode.image
                    episodeImage = episode.getImage();
                    // read episode.progress
                    episodeProgress = episode.getProgress();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(episodeShowProgress) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(episodeFreeToWatch) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read String.format(@string/details_header,{episode.seasonNumber,episode.episodeNumber})
                episodeSeasonNumberEpisodeEpisodeNumber = java.lang.String.format(header.getResources().getString(R.string.details_header), episodeSeasonNumber, episodeEpisodeNumber);
                // read (episode.freeToWatch) ? View.VISIBLE : View.GONE
                episodeFreeToWatchViewVISIBLEViewGONE = ((episodeFreeToWatch) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read (episode.showProgress) ? View.VISIBLE : View.GONE
                episodeShowProgressViewVISIBLEViewGONE = ((episodeShowProgress) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: showProgress true with progress 40 gives a visible bar at 40. showProgress
        // false sets GONE, which also removes the bar's space from the layout.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.header, episodeSeasonNumberEpisodeEpisodeNumber);
            this.mboundView2.setVisibility(episodeFreeToWatchViewVISIBLEViewGONE);
            // Hands the poster view and the image string, which is null when there is no model, to
            // the app's image-loading helper.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.poster, episodeImage);
            this.progress.setProgress(episodeProgress);
            this.progress.setVisibility(episodeShowProgressViewVISIBLEViewGONE);
        }
        // The listener object never changes, so it is attached only on a full invalidate and not
        // on every model change.
        if ((dirtyFlags & 0x2L) != 0) {

            this.poster.setOnClickListener(mCallback8);
        }
    }
    /**
     * sourceId is not consulted, because this binding creates only one click callback.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // episode != null
        boolean episodeJavaLangObjectNull = false;
        // episode
        com.norrivan.presentation.details.series.EpisodeViewModel episode = mEpisode;



        // mEpisode is copied to a local first, so a concurrent setEpisode(null) between the check
        // and the call cannot cause a NullPointerException. Taps that arrive while there is no
        // model are ignored.
        episodeJavaLangObjectNull = (episode) != (null);
        if (episodeJavaLangObjectNull) {


            episode.onPlayClicked();
        }
    }
}
