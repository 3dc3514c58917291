/*
 * Binds one row of the downloads list. A DownloadItemViewModel and a DownloadContract.ViewModel
 * supply the poster, text, progress, expiry and visibility values, and six click listeners send
 * taps back to the view model. Setters and field-change callbacks record what changed as bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * object lock, re-reads only the groups whose mask is hit, re-registers listeners on the item's
 * ObservableFields and pushes the values into the views. Taps arrive in _internalCallbackOnClick
 * with a source id, and the handler reads the current item and view model at that moment.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;
import com.norrivan.presentation.generated.callback.OnClickListener;

/**
 * Implements OnClickListener.Listener so each OnClickListener wrapper created here calls back into
 * _internalCallbackOnClick with its own source id.
 */
public class DownloadsItemBindingImpl extends DownloadsItemBinding implements OnClickListener.Listener {

    /**
     * There are no included sub-layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The divider has an id but no binding expression. This entry puts it into slot 15 of the
        // 16-slot bindings array so it can still be handed to the superclass.
        sViewsWithIds.put(R.id.divider, 15);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Holds the duration text, filled from downloadItem.durationInMinutes; it comes from slot 12.
     */
    @NonNull
    private final android.widget.TextView mboundView12;
    /**
     * A plain View shown only when the item is not playable; tapping it renews the license (source
     * id 4).
     */
    @NonNull
    private final android.view.View mboundView6;
    // click callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback74;
    /**
     * Source id 4: renewLicense, attached to mboundView6.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback76;
    /**
     * Source id 3: play, attached to playCircle.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback75;
    /**
     * Source id 5: renewLicense, attached to reDownload.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback77;
    /**
     * Source id 6: deleteItem, attached to deleteDownload.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback78;
    /**
     * Source id 1: onDetailsPressed, attached to toDetailsView; mCallback74 (id 2) is the play
     * action on imageDownloadedBlur.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback73;

    /**
     * mapBindings walks the inflated row and fills a 16-slot array (indices 0 to 15), with the
     * divider placed at 15 through sViewsWithIds.
     */
    public DownloadsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private DownloadsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of local observable slots (0 to 5) that onFieldChange dispatches.
        // Each cast must match the view type found at that slot, or construction fails with
        // ClassCastException.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[9]
            , (android.view.View) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ProgressBar) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[2]
            );
        // Clears the tags that marked these views for mapBindings, which leaves each view's tag
        // free once the lookup is done.
        this.deleteDownload.setTag(null);
        this.expiredLabel.setTag(null);
        this.image.setTag(null);
        this.imageBlur.setTag(null);
        this.imageDownloadedBlur.setTag(null);
        // Slot 0 is the root ConstraintLayout; slots 12 and 6 hold views the superclass does not
        // expose.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView6 = (android.view.View) bindings[6];
        this.mboundView6.setTag(null);
        this.playCircle.setTag(null);
        this.progressBar.setTag(null);
        this.rating.setTag(null);
        this.reDownload.setTag(null);
        this.releaseYear.setTag(null);
        this.title.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // listeners
        mCallback74 = new OnClickListener(this, 2);
        // Each wrapper is created once and reused across rebinds. The number passed is the source
        // id that _internalCallbackOnClick switches on.
        mCallback76 = new OnClickListener(this, 4);
        mCallback75 = new OnClickListener(this, 3);
        mCallback77 = new OnClickListener(this, 5);
        mCallback78 = new OnClickListener(this, 6);
        mCallback73 = new OnClickListener(this, 1);
        // Marks everything for the first pass. Listeners and values reach the views only when
        // executeBindings runs.
        invalidateAll();
    }

    /**
     * Replaces the dirty bits with 0x100 alone instead of OR-ing it in. Every block in
     * executeBindings tests a mask that contains 0x100, so the next pass re-reads and re-applies
     * everything, including the click listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * Reports true from any change until the pass that clears mDirtyFlags; the read happens under
     * the same lock the writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by variable id: 4 sets the download item and 22 sets the view model, the same ids
     * each setter passes to notifyPropertyChanged. Any other id returns false so the caller learns
     * the variable is not part of this layout; a value of the wrong type fails with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (4 == variableId) {
            setDownloadItem((com.norrivan.presentation.myList.download.DownloadItemViewModel) variable);
        }
        else if (22 == variableId) {
            setViewModel((com.norrivan.presentation.myList.download.DownloadContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x40 is in every item mask (0x140 to 0x150). A new item therefore re-reads the title,
     * poster, flags, progress and expiry on the next pass, but not canNavigateToDetails, whose
     * mask is 0x1a0.
     */
    @Override
    public void setDownloadItem(@Nullable com.norrivan.presentation.myList.download.DownloadItemViewModel DownloadItem) {
        this.mDownloadItem = DownloadItem;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * Bit 0x80 hits only mask 0x1a0, so replacing the view model refreshes just toDetailsView's
     * visibility. The click handlers need no rebind because they read mViewModel when a tap
     * arrives.
     */
    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.myList.download.DownloadContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    /**
     * Called when a registered ObservableField reports a change. localFieldId is the slot given to
     * updateRegistration in executeBindings: 0 isPlayable, 1 isDownloading, 2 expiredStatus, 3
     * progressBarPercentage, 4 expired, 5 canNavigateToDetails. Returning true requests a rebind,
     * and unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDownloadItemIsPlayable((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeDownloadItemIsDownloading((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeDownloadItemExpiredStatus((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeDownloadItemProgressBarPercentage((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeDownloadItemExpired((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelCanNavigateToDetails((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0, a change to the whole field, sets bit 0x1; any other id is ignored and
     * returns false. The five handlers below follow the same pattern with bits 0x2 to 0x20.
     */
    private boolean onChangeDownloadItemIsPlayable(androidx.databinding.ObservableField<java.lang.Boolean> DownloadItemIsPlayable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDownloadItemIsDownloading(androidx.databinding.ObservableField<java.lang.Boolean> DownloadItemIsDownloading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDownloadItemExpiredStatus(androidx.databinding.ObservableField<java.lang.String> DownloadItemExpiredStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDownloadItemProgressBarPercentage(androidx.databinding.ObservableField<java.lang.Integer> DownloadItemProgressBarPercentage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDownloadItemExpired(androidx.databinding.ObservableField<java.lang.Boolean> DownloadItemExpired, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCanNavigateToDetails(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelCanNavigateToDetails, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Pushes the current values into the views and skips each group whose mask misses the dirty
     * bits. Example: isPlayable flips after binding, so onChangeDownloadItemIsPlayable sets 0x1.
     * Here 0x1 hits only mask 0x141, so the five play-related visibilities are recomputed while
     * the text, poster and progress stay as they are.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int downloadItemIsDownloadingViewVISIBLEViewGONE = 0;
        java.lang.String downloadItemTitle = null;
        int downloadItemProgressBarPercentageGet = 0;
        boolean downloadItemIsPlayableGet = false;
        boolean viewModelCanNavigateToDetailsGet = false;
        com.norrivan.presentation.myList.download.DownloadItemViewModel downloadItem = mDownloadItem;
        boolean downloadItemExpiredGet = false;
        java.lang.String downloadItemExpiredStatusGet = null;
        com.norrivan.presentation.myList.download.DownloadContract.ViewModel viewModel = mViewModel;
        int downloadItemIsPlayableViewGONEViewVISIBLE = 0;
        int downloadItemIsPlayableViewVISIBLEViewGONE = 0;
        int viewModelCanNavigateToDetailsViewVISIBLEViewGONE = 0;
        boolean downloadItemIsDownloadingGet = false;
        java.io.File downloadItemPosterFile = null;
        java.lang.String downloadItemDurationInMinutes = null;
        java.lang.String downloadItemRating = null;
        java.lang.String downloadItemReleaseYear = null;
        int downloadItemExpiredViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableField<java.lang.Boolean> downloadItemIsPlayable = null;
        androidx.databinding.ObservableField<java.lang.Boolean> downloadItemIsDownloading = null;
        androidx.databinding.ObservableField<java.lang.String> downloadItemExpiredStatus = null;
        androidx.databinding.ObservableField<java.lang.Boolean> downloadItemExpired = null;
        androidx.databinding.ObservableField<java.lang.Integer> downloadItemProgressBarPercentage = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelCanNavigateToDetails = null;

        // Takes and clears the pending bits in one locked step. A change arriving after this point
        // sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }


        // Plain, non-observable item properties are read only when the item itself changed or
        // everything was invalidated. With a null item they stay null, and the views get null text
        // and a null poster file.
        if ((dirtyFlags & 0x140L) != 0) {

                if (downloadItem != null) {
                    // read downloadItem.title
                    downloadItemTitle = downloadItem.getTitle();
                    // read downloadItem.rating
                    downloadItemRating = downloadItem.getRating();
                    // read downloadItem.posterFile
                    downloadItemPosterFile = downloadItem.getPosterFile();
                    // read downloadItem.durationInMinutes
                    downloadItemDurationInMinutes = downloadItem.getDurationInMinutes();
                    // read downloadItem.releaseYear
                    downloadItemReleaseYear = downloadItem.getReleaseYear();
                }
        }
        if ((dirtyFlags & 0x141L) != 0) {

                if (downloadItem != null) {
                    // read downloadItem.isPlayable
                    downloadItemIsPlayable = downloadItem.isPlayable();
                }
                // Registers a listener on the item's isPlayable field under slot 0, replacing the
                // one from the previous pass; with a null item, null is passed. safeUnbox then
                // turns a missing field or a null value into false.
                updateRegistration(0, downloadItemIsPlayable);


                // read downloadItem.isPlayable.get()
                downloadItemIsPlayableGet = androidx.databinding.ViewDataBinding.safeUnbox(downloadItemIsPlayable != null ? downloadItemIsPlayable.get() : null);
            if((dirtyFlags & 0x141L) != 0) {
                if(downloadItemIsPlayableGet) {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x20000L;
                }
            }

                // The two visibilities are opposites. When playable, imageDownloadedBlur and
                // playCircle are VISIBLE and imageBlur, mboundView6 and reDownload are GONE; when
                // false, including a null item, they swap.
                if((dirtyFlags & 0x141L) != 0) {
                    // read downloadItem.isPlayable.get() ? View.GONE : View.VISIBLE
                    downloadItemIsPlayableViewGONEViewVISIBLE = ((downloadItemIsPlayableGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read downloadItem.isPlayable.get() ? View.VISIBLE : View.GONE
                    downloadItemIsPlayableViewVISIBLEViewGONE = ((downloadItemIsPlayableGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        if ((dirtyFlags & 0x142L) != 0) {

                if (downloadItem != null) {
                    // read downloadItem.isDownloading
                    downloadItemIsDownloading = downloadItem.isDownloading();
                }
                // Slot 1. A null field or value unboxes to false, which hides the progress bar.
                updateRegistration(1, downloadItemIsDownloading);


                // read downloadItem.isDownloading.get()
                downloadItemIsDownloadingGet = androidx.databinding.ViewDataBinding.safeUnbox(downloadItemIsDownloading != null ? downloadItemIsDownloading.get() : null);
            if((dirtyFlags & 0x142L) != 0) {
                if(downloadItemIsDownloadingGet) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }

                if((dirtyFlags & 0x142L) != 0) {
                    // read downloadItem.isDownloading.get() ? View.VISIBLE : View.GONE
                    downloadItemIsDownloadingViewVISIBLEViewGONE = ((downloadItemIsDownloadingGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        if ((dirtyFlags & 0x144L) != 0) {

                if (downloadItem != null) {
                    // read downloadItem.expiredStatus
                    downloadItemExpiredStatus = downloadItem.getExpiredStatus();
                }
                updateRegistration(2, downloadItemExpiredStatus);


                // The String is not unboxed, so when the field is missing the label text stays
                // null.
                if (downloadItemExpiredStatus != null) {
                    // read downloadItem.expiredStatus.get()
                    downloadItemExpiredStatusGet = downloadItemExpiredStatus.get();
                }
        }
        if ((dirtyFlags & 0x148L) != 0) {

                if (downloadItem != null) {
                    // read downloadItem.progressBarPercentage
                    downloadItemProgressBarPercentage = downloadItem.getProgressBarPercentage();
                }
                // Slot 3. A null field or value unboxes to 0, so the progress bar shows 0.
                updateRegistration(3, downloadItemProgressBarPercentage);


                // read downloadItem.progressBarPercentage.get()
                downloadItemProgressBarPercentageGet = androidx.databinding.ViewDataBinding.safeUnbox(downloadItemProgressBarPercentage != null ? downloadItemProgressBarPercentage.get() : null);
        }
        if ((dirtyFlags & 0x150L) != 0) {

                if (downloadItem != null) {
                    // read downloadItem.expired
                    downloadItemExpired = downloadItem.getExpired();
                }
                // Slot 4. The expired label is shown only when expired is true, and a null field
                // counts as false.
                updateRegistration(4, downloadItemExpired);


                // read downloadItem.expired.get()
                downloadItemExpiredGet = androidx.databinding.ViewDataBinding.safeUnbox(downloadItemExpired != null ? downloadItemExpired.get() : null);
            if((dirtyFlags & 0x150L) != 0) {
                if(downloadItemExpiredGet) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                if((dirtyFlags & 0x150L) != 0) {
                    // read downloadItem.expired.get() ? View.VISIBLE : View.GONE
                    downloadItemExpiredViewVISIBLEViewGONE = ((downloadItemExpiredGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        // Slot 5 follows the view model rather than the item. This block runs on a new view model
        // (0x80), a canNavigateToDetails change (0x20) or a full invalidate (0x100).
        if ((dirtyFlags & 0x1a0L) != 0) {

                if (viewModel != null) {
                    // read viewModel.canNavigateToDetails
                    viewModelCanNavigateToDetails = viewModel.getCanNavigateToDetails();
                }
                updateRegistration(5, viewModelCanNavigateToDetails);


                // read viewModel.canNavigateToDetails.get()
                viewModelCanNavigateToDetailsGet = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCanNavigateToDetails != null ? viewModelCanNavigateToDetails.get() : null);
            if((dirtyFlags & 0x1a0L) != 0) {
                if(viewModelCanNavigateToDetailsGet) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }

                if((dirtyFlags & 0x1a0L) != 0) {
                    // read viewModel.canNavigateToDetails.get() ? View.VISIBLE : View.GONE
                    viewModelCanNavigateToDetailsViewVISIBLEViewGONE = ((viewModelCanNavigateToDetailsGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }

        // Listeners are attached only on a full invalidate, which the constructor triggers. They
        // need no reattaching on data changes because each tap reads mDownloadItem and mViewModel
        // afresh.
        if ((dirtyFlags & 0x100L) != 0) {

            this.deleteDownload.setOnClickListener(mCallback78);
            this.imageDownloadedBlur.setOnClickListener(mCallback74);
            this.mboundView6.setOnClickListener(mCallback76);
            this.playCircle.setOnClickListener(mCallback75);
            this.reDownload.setOnClickListener(mCallback77);
            this.toDetailsView.setOnClickListener(mCallback73);
        }
        // The text and visibility of expiredLabel are driven by separate fields, so a change to
        // expiredStatus leaves its visibility alone and the reverse.
        if ((dirtyFlags & 0x144L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.expiredLabel, downloadItemExpiredStatusGet);
        }
        if ((dirtyFlags & 0x150L) != 0) {

            this.expiredLabel.setVisibility(downloadItemExpiredViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x140L) != 0) {

            // The poster file goes through ImageBindingKt.loadImage and is reloaded only on bits
            // 0x40 or 0x100, never on observable-field changes.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.image, downloadItemPosterFile);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView12, downloadItemDurationInMinutes);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rating, downloadItemRating);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.releaseYear, downloadItemReleaseYear);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, downloadItemTitle);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            this.imageBlur.setVisibility(downloadItemIsPlayableViewGONEViewVISIBLE);
            this.imageDownloadedBlur.setVisibility(downloadItemIsPlayableViewVISIBLEViewGONE);
            this.mboundView6.setVisibility(downloadItemIsPlayableViewGONEViewVISIBLE);
            this.playCircle.setVisibility(downloadItemIsPlayableViewVISIBLEViewGONE);
            this.reDownload.setVisibility(downloadItemIsPlayableViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x148L) != 0) {

            // progressBar gets its progress from mask 0x148 and its visibility from mask 0x142, so
            // each is refreshed by its own field.
            this.progressBar.setProgress(downloadItemProgressBarPercentageGet);
        }
        if ((dirtyFlags & 0x142L) != 0) {

            this.progressBar.setVisibility(downloadItemIsDownloadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            this.toDetailsView.setVisibility(viewModelCanNavigateToDetailsViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches a tap by the source id its wrapper was built with, reading mDownloadItem and
        // mViewModel at tap time. A tap does nothing when the view model is null.
        boolean jboolean0 = false;
        com.norrivan.presentation.myList.download.DownloadItemViewModel downloadItem1 = null;
        com.norrivan.presentation.myList.download.DownloadContract.ViewModel viewModel1 = null;
        com.norrivan.presentation.myList.download.DownloadContract.ViewModel viewModel0 = null;
        com.norrivan.presentation.myList.download.DownloadItemViewModel downloadItem0 = null;
        com.norrivan.presentation.myList.download.DownloadItemViewModel downloadItem = null;
        boolean viewModelBoolean0 = false;
        // downloadItem != null
        boolean downloadItemJavaLangObjectNull = false;
        com.norrivan.presentation.myList.download.DownloadContract.ViewModel viewModel = null;
        com.norrivan.presentation.myList.download.DownloadItemViewModel downloadItem2 = null;
        com.norrivan.presentation.myList.download.DownloadItemViewModel downloadItem3 = null;
        com.norrivan.presentation.myList.download.DownloadItemViewModel downloadItem4 = null;


        switch(sourceId) {
            // Ids 2 (imageDownloadedBlur) and 3 (playCircle) both call play with the current item,
            // which is passed even when null.
            case 2: {
                // downloadItem
                downloadItem0 = mDownloadItem;
                // viewModel
                viewModel0 = mViewModel;


                jboolean0 = (viewModel0) != (null);
                // event binding null check
                if (jboolean0) {

                    viewModel0.play(downloadItem0);
                }
                break;
            }
            // Ids 4 (mboundView6) and 5 (reDownload) both call renewLicense for the current item.
            case 4: {
                // downloadItem
                downloadItem1 = mDownloadItem;
                // viewModel
                viewModel1 = mViewModel;


                jboolean0 = (viewModel1) != (null);
                // event binding null check
                if (jboolean0) {

                    viewModel1.renewLicense(downloadItem1);
                }
                break;
            }
            case 3: {
                // downloadItem
                downloadItem = mDownloadItem;
                // viewModel
                viewModel = mViewModel;


                jboolean0 = (viewModel) != (null);
                // event binding null check
                if (jboolean0) {

                    viewModel.play(downloadItem);
                }
                break;
            }
            case 5: {
                // downloadItem
                downloadItem2 = mDownloadItem;
                // viewModel
                viewModel0 = mViewModel;


                jboolean0 = (viewModel0) != (null);
                // event binding null check
                if (jboolean0) {

                    viewModel0.renewLicense(downloadItem2);
                }
                break;
            }
            // Id 6 calls deleteItem for the current item; only the view model is null-checked.
            case 6: {
                // downloadItem
                downloadItem3 = mDownloadItem;
                // viewModel
                viewModel1 = mViewModel;


                jboolean0 = (viewModel1) != (null);
                // event binding null check
                if (jboolean0) {

                    viewModel1.deleteItem(downloadItem3);
                }
                break;
            }
            // Id 1 also needs a non-null item, because it calls getId() on it. If either the item
            // or the view model is null, the tap is dropped.
            case 1: {
                // downloadItem
                downloadItem4 = mDownloadItem;
                // viewModel
                viewModel = mViewModel;


                viewModelBoolean0 = (viewModel) != (null);


                downloadItemJavaLangObjectNull = (downloadItem4) != (null);

                jboolean0 = (viewModelBoolean0) && (downloadItemJavaLangObjectNull);
                // event binding null check
                if (jboolean0) {

                    viewModel.onDetailsPressed(downloadItem4.getId());
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): downloadItem.isPlayable
        flag 1 (0x2L): downloadItem.isDownloading
        flag 2 (0x4L): downloadItem.expiredStatus
        flag 3 (0x8L): downloadItem.progressBarPercentage
        flag 4 (0x10L): downloadItem.expired
        flag 5 (0x20L): viewModel.canNavigateToDetails
        flag 6 (0x40L): downloadItem
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
        flag 9 (0x200L): downloadItem.expired.get() ? View.VISIBLE : View.GONE
        flag 10 (0x400L): downloadItem.expired.get() ? View.VISIBLE : View.GONE
        flag 11 (0x800L): downloadItem.isPlayable.get() ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): downloadItem.isPlayable.get() ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): downloadItem.isDownloading.get() ? View.VISIBLE : View.GONE
        flag 14 (0x4000L): downloadItem.isDownloading.get() ? View.VISIBLE : View.GONE
        flag 15 (0x8000L): viewModel.canNavigateToDetails.get() ? View.VISIBLE : View.GONE
        flag 16 (0x10000L): viewModel.canNavigateToDetails.get() ? View.VISIBLE : View.GONE
        flag 17 (0x20000L): downloadItem.isPlayable.get() ? View.GONE : View.VISIBLE
        flag 18 (0x40000L): downloadItem.isPlayable.get() ? View.GONE : View.VISIBLE
    flag mapping end*/
}
