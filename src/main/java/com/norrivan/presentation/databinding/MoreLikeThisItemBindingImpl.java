/*
 * Fills one more_like_this_item row from a MoreLikeThisItem. setMoreLikeThisItem stores the item,
 * sets dirty bit 0x1 and requests a rebind, and invalidateAll sets bit 0x2. executeBindings then
 * copies the item's title, rating, release year, duration and image into the views, hiding empty
 * ones. A tap on the row root comes back through the click callback as item.itemClicked().
 * mDirtyFlags is shared state guarded by synchronized(this) on every write and read.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;

/**
 * The class implements the callback Listener so the OnClickListener built in the constructor can
 * forward clicks to _internalCallbackOnClick.
 */
public class MoreLikeThisItemBindingImpl extends MoreLikeThisItemBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both are null: the layout has no included layouts and no views that must be found by ID
        // alone, so mapBindings finds every bound view by its binding tag.
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * A single listener instance, created once in the constructor and attached to the row root in
     * executeBindings.
     */
    private final android.view.View.OnClickListener mCallback60;

    public MoreLikeThisItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 7-slot array. As the constructor reads it, slot 0 is layout, 1
        // image, 2 title, 3 rating, 4 releaseYear, 5 divider and 6 duration.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private MoreLikeThisItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // The binding tags are cleared once the views have been mapped, since they are only needed
        // for that lookup.
        this.divider.setTag(null);
        this.duration.setTag(null);
        this.image.setTag(null);
        this.layout.setTag(null);
        this.rating.setTag(null);
        this.releaseYear.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback60 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
        // This schedules the first full bind so the views are filled even if no item is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full invalidation. It falls inside the 0x3 mask, so all text and
                // visibility bindings rerun, and it is the only bit that attaches the click
                // listener.
                mDirtyFlags = 0x2L;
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
        // Id 15 is the only variable this binding accepts; the setter passes the same id to
        // notifyPropertyChanged.
        if (15 == variableId) {
            setMoreLikeThisItem((com.norrivan.presentation.details.MoreLikeThisItem) variable);
        }
        else {
            variableSet = false;
        }
            // The method returns false for any other id so callers can tell the variable was not
            // applied.
            return variableSet;
    }

    @Override
    public void setMoreLikeThisItem(@Nullable com.norrivan.presentation.details.MoreLikeThisItem MoreLikeThisItem) {
        this.mMoreLikeThisItem = MoreLikeThisItem;
        synchronized(this) {
            // Bit 0x1 marks an item change. It reruns the 0x3 block but not the 0x2 listener
            // block.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (local field count 0), so field changes never request a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setter call made during this
            // pass sets fresh bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String moreLikeThisItemDuration = null;
        com.norrivan.presentation.details.MoreLikeThisItem moreLikeThisItem = mMoreLikeThisItem;
        int moreLikeThisItemReleaseYearEmptyViewGONEViewVISIBLE = 0;
        java.lang.String moreLikeThisItemRating = null;
        java.lang.String javaLangStringFormatDetails_durationMinutesMoreLikeThisItemDuration = null;
        boolean javaLangStringFormatDetails_durationMinutesMoreLikeThisItemDurationJavaLangObjectNull = false;
        java.lang.String moreLikeThisItemDurationText = null;
        java.lang.String moreLikeThisItemReleaseYear = null;
        java.lang.String moreLikeThisItemTitle = null;
        boolean moreLikeThisItemReleaseYearEmpty = false;
        int moreLikeThisItemDurationEmptyViewGONEViewVISIBLE = 0;
        int moreLikeThisItemRatingEmptyViewGONEViewVISIBLE = 0;
        boolean moreLikeThisItemDurationEmpty = false;
        java.lang.String moreLikeThisItemImage = null;
        boolean moreLikeThisItemRatingEmpty = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item, every string stays null and every empty flag stays false. As a
                // result, all views end up VISIBLE with null text.
                if (moreLikeThisItem != null) {
                    // read moreLikeThisItem.rating
                    moreLikeThisItemRating = moreLikeThisItem.getRating();
                    // read moreLikeThisItem.duration
                    moreLikeThisItemDuration = moreLikeThisItem.getDuration();
                    // read moreLikeThisItem.title
                    moreLikeThisItemTitle = moreLikeThisItem.getTitle();
                    // read moreLikeThisItem.releaseYear
                    moreLikeThisItemReleaseYear = moreLikeThisItem.getReleaseYear();
                    // read moreLikeThisItem.image
                    moreLikeThisItemImage = moreLikeThisItem.getImage();
                }


                // A null rating does not count as empty, so a null rating leaves the rating view
                // visible.
                if (moreLikeThisItemRating != null) {
                    // read moreLikeThisItem.rating.empty
                    moreLikeThisItemRatingEmpty = moreLikeThisItemRating.isEmpty();
                }
                if (moreLikeThisItemDuration != null) {
                    // read moreLikeThisItem.duration.empty
                    moreLikeThisItemDurationEmpty = moreLikeThisItemDuration.isEmpty();
                }
                // read java.lang.String.format(@string/details_duration_minutes, moreLikeThisItem.duration)
                javaLangStringFormatDetails_durationMinutesMoreLikeThisItemDuration = java.lang.String.format(duration.getResources().getString(R.string.details_duration_minutes), moreLikeThisItemDuration);
                javaLangStringFormatDetails_durationMinutesMoreLikeThisItemDurationJavaLangObjectNull = (javaLangStringFormatDetails_durationMinutesMoreLikeThisItemDuration) == (null);
                if (moreLikeThisItemReleaseYear != null) {
                    // read moreLikeThisItem.releaseYear.empty
                    moreLikeThisItemReleaseYearEmpty = moreLikeThisItemReleaseYear.isEmpty();
                }
            // Each condition sets one of two bits in the local copy to record its branch. For
            // example, an empty rating sets 0x200 and a non-empty one sets 0x100. These bits never
            // reach mDirtyFlags.
            if((dirtyFlags & 0x3L) != 0) {
                if(moreLikeThisItemRatingEmpty) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(moreLikeThisItemDurationEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(javaLangStringFormatDetails_durationMinutesMoreLikeThisItemDurationJavaLangObjectNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(moreLikeThisItemReleaseYearEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                // Worked cases: a releaseYear of "" gives isEmpty true and View.GONE, while null
                // or "2001" gives View.VISIBLE.
                moreLikeThisItemReleaseYearEmptyViewGONEViewVISIBLE = ((moreLikeThisItemReleaseYearEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                moreLikeThisItemDurationEmptyViewGONEViewVISIBLE = ((moreLikeThisItemDurationEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                moreLikeThisItemRatingEmptyViewGONEViewVISIBLE = ((moreLikeThisItemRatingEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                moreLikeThisItemDurationText = ((javaLangStringFormatDetails_durationMinutesMoreLikeThisItemDurationJavaLangObjectNull) ? ("") : (javaLangStringFormatDetails_durationMinutesMoreLikeThisItemDuration));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The divider takes the duration's visibility, so an empty duration hides both the
            // divider and the duration text together.
            this.divider.setVisibility(moreLikeThisItemDurationEmptyViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.duration, moreLikeThisItemDurationText);
            this.duration.setVisibility(moreLikeThisItemDurationEmptyViewGONEViewVISIBLE);
            // The image value is passed to loadImage even when it is null, for example when no
            // item has been set.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.image, moreLikeThisItemImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rating, moreLikeThisItemRating);
            this.rating.setVisibility(moreLikeThisItemRatingEmptyViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.releaseYear, moreLikeThisItemReleaseYear);
            this.releaseYear.setVisibility(moreLikeThisItemReleaseYearEmptyViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, moreLikeThisItemTitle);
        }
        // The listener is attached only on a full invalidation (0x2), because mCallback60 never
        // changes; item changes alone skip this step.
        if ((dirtyFlags & 0x2L) != 0) {

            this.layout.setOnClickListener(mCallback60);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.norrivan.presentation.details.MoreLikeThisItem moreLikeThisItem = mMoreLikeThisItem;
        // moreLikeThisItem != null
        boolean moreLikeThisItemJavaLangObjectNull = false;



        moreLikeThisItemJavaLangObjectNull = (moreLikeThisItem) != (null);
        if (moreLikeThisItemJavaLangObjectNull) {


            moreLikeThisItem.itemClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
