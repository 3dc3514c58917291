/*
 * Binds one live-TV row. A LiveTvItemViewModel (channel) supplies the titles, rating, year,
 * duration, image and visibilities, and a LiveTVContract.ViewModel receives the two clicks.
 * Setters store the variable, OR a dirty bit into mDirtyFlags under synchronized(this) and request
 * a rebind; executeBindings later copies and clears the flags, reads the channel once and writes
 * every view. Click listeners are created once in the constructor with source ids 1 and 2 and
 * attached on the first pass. Both route to _internalCallbackOnClick, which reads the current
 * fields at click time.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.generated.callback.OnClickListener;
import com.norrivan.presentation.liveTV.LiveTVContract;
import com.norrivan.presentation.liveTV.LiveTvItemViewModel;

public class LiveTvItemBindingImpl extends LiveTvItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // These two views carry nothing bound, so they are looked up by id into array slots 11 and
        // 12 instead of by tag.
        sViewsWithIds.put(R.id.live_indicator_dot, 11);
        sViewsWithIds.put(R.id.channel_title_label, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public LiveTvItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 13 slots: 0 is the root, 1 to 10 are the tagged bound views, and 11 to 12
        // come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private LiveTvItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot maps to one base-constructor parameter; for example, bindings[5] is
        // channelTitle and bindings[3] is playContainer. Reordering either side breaks the casts.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            );
        // channelTitleLabel and liveIndicatorDot are not reset here because they were found by id,
        // not by a binding tag.
        this.channelTitle.setTag(null);
        this.divider.setTag(null);
        this.duration.setTag(null);
        this.image.setTag(null);
        this.imagePlaceholder.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.movieTitle.setTag(null);
        this.playCircle.setTag(null);
        this.playContainer.setTag(null);
        this.rating.setTag(null);
        this.releaseYear.setTag(null);
        setRootTag(root);
        // listeners
        mCallback10 = new OnClickListener(this, 2);
        mCallback9 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x4 is set. It drives listener attachment and, because 0x4 & 0x6 is
                // non-zero, also rebinds every channel view.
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
        // Variable id 22 selects the view model and 1 the channel; any other id returns false.
        if (22 == variableId) {
            setViewModel((com.norrivan.presentation.liveTV.LiveTVContract.ViewModel) variable);
        }
        else if (1 == variableId) {
            setChannel((com.norrivan.presentation.liveTV.LiveTvItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LiveTVContract.ViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x1 lies outside both masks executeBindings tests (0x4 and 0x6), so a new view
            // model changes no view; clicks read mViewModel directly.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setChannel(@Nullable LiveTvItemViewModel channel) {
        this.mChannel = channel;
        synchronized(this) {
            // Bit 0x2 falls inside mask 0x6, so the next pass re-reads every channel value.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying then zeroing under the lock means a setter that runs during the pass leaves
            // its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norrivan.presentation.liveTV.LiveTVContract.ViewModel viewModel = mViewModel;
        com.norrivan.presentation.liveTV.LiveTvItemViewModel channel = mChannel;
        java.lang.String channelDuration = null;
        java.lang.String channelReleaseYear = null;
        java.lang.String channelName = null;
        java.lang.String channelNowPlayingTitle = null;
        java.lang.String channelNowPlayingRating = null;
        boolean channelShowMoreDetails = false;
        java.lang.String channelImage = null;
        boolean channelImageEmpty = false;
        boolean channelHasUser = false;
        int channelShowMoreDetailsViewVISIBLEViewGONE = 0;
        int channelImageEmptyViewVISIBLEViewGONE = 0;
        int channelHasUserViewVISIBLEViewGONE = 0;

        // Mask 0x6 is hit by a new channel (0x2) or a full invalidate (0x4). With a null channel
        // every string stays null and every boolean stays false.
        if ((dirtyFlags & 0x6L) != 0) {



                if (channel != null) {
                    // read channel.nowPlayingDuration
                    channelDuration = channel.getNowPlayingDuration();
                    // read channel.nowPlayingReleaseYear
                    channelReleaseYear = channel.getNowPlayingReleaseYear();
                    // read channel.name
                    channelName = channel.getName();
                    // read channel.showMoreDetails
                    channelShowMoreDetails = channel.getShowMoreDetails();
                    // read channel.nowPlayingRating
                    channelNowPlayingRating = channel.getNowPlayingRating();
                    // read channel.nowPlayingTitle
                    channelNowPlayingTitle = channel.getNowPlayingTitle();
                    // read channel.hasUser
                    channelHasUser = channel.getHasUser();
                    // read channel.image
                    channelImage = channel.getImage();
                }
            if ((dirtyFlags & 0x6L) != 0) {
                // Bits 0x8 to 0x100 record which branch of each visibility choice was taken; later
                // in this method only masks 0x4 and 0x6 are tested.
                if (channelShowMoreDetails) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (channelHasUser) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read channel.showMoreDetails ? View.VISIBLE : View.GONE
                channelShowMoreDetailsViewVISIBLEViewGONE = ((channelShowMoreDetails) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read channel.hasUser ? View.VISIBLE : View.GONE
                channelHasUserViewVISIBLEViewGONE = ((channelHasUser) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // A null image leaves channelImageEmpty false, so the placeholder shows only for a
                // non-null empty string: an empty string gives VISIBLE, null gives GONE.
                if (channelImage != null) {
                    // read channel.image.empty
                    channelImageEmpty = channelImage.isEmpty();
                }
            if ((dirtyFlags & 0x6L) != 0) {
                if (channelImageEmpty) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read channel.image.empty ? View.VISIBLE : View.GONE
                channelImageEmptyViewVISIBLEViewGONE = ((channelImageEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // Listeners are attached only on a pass that includes bit 0x4. A channel-only pass (0x2)
        // leaves them in place, which is enough because they read the fields at click time.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback9);
            this.playContainer.setOnClickListener(mCallback10);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.channelTitle, channelName);
            // showMoreDetails drives divider, duration, rating and releaseYear together; hasUser
            // drives both the play circle and its container.
            this.divider.setVisibility(channelShowMoreDetailsViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.duration, channelDuration);
            this.duration.setVisibility(channelShowMoreDetailsViewVISIBLEViewGONE);
            // The image value goes to loadImage even when null or empty; the placeholder
            // visibility is set separately from channelImageEmpty.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.image, channelImage);
            this.imagePlaceholder.setVisibility(channelImageEmptyViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.movieTitle, channelNowPlayingTitle);
            this.playCircle.setVisibility(channelHasUserViewVISIBLEViewGONE);
            this.playContainer.setVisibility(channelHasUserViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rating, channelNowPlayingRating);
            this.rating.setVisibility(channelShowMoreDetailsViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.releaseYear, channelReleaseYear);
            this.releaseYear.setVisibility(channelShowMoreDetailsViewVISIBLEViewGONE);
        }
    }
    /**
     * Both fields are copied to locals first, so a setter running at the same moment cannot change
     * them between the null check and the call.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.norrivan.presentation.liveTV.LiveTVContract.ViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // channel
        com.norrivan.presentation.liveTV.LiveTvItemViewModel channel = mChannel;

        switch(sourceId) {
            // Play needs both a view model and a channel because it reads channel.getPlaylistId();
            // if either is null the click does nothing.
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // channel != null
                boolean channelJavaLangObjectNull = false;


                channelJavaLangObjectNull = (channel) != (null);
                if (viewModelJavaLangObjectNull && channelJavaLangObjectNull) {


                    viewModel.playChannel(channel.getPlaylistId());
                }
                break;
            }
            // A row click passes the channel even when it is null; only a null view model skips
            // the call.
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull1 = false;


                viewModelJavaLangObjectNull1 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull1) {




                    viewModel.onItemClicked(channel);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): channel
        flag 2 (0x4L): null
        flag 3 (0x8L): channel.showMoreDetails ? View.VISIBLE : View.GONE
        flag 4 (0x10L): channel.showMoreDetails ? View.VISIBLE : View.GONE
        flag 5 (0x20L): channel.image.empty ? View.VISIBLE : View.GONE
        flag 6 (0x40L): channel.image.empty ? View.VISIBLE : View.GONE
        flag 7 (0x80L): channel.hasUser ? View.VISIBLE : View.GONE
        flag 8 (0x100L): channel.hasUser ? View.VISIBLE : View.GONE
    flag mapping end*/
}
