/*
 * Binds a HomeCollectionItem to an image, a title and the title's visibility. setCollectionItem
 * stores the item, sets bit 0x1 and requests a rebind. invalidateAll sets bit 0x2. executeBindings
 * reads and clears the flags under the lock, reads image, title and isTitleVisible from the item,
 * then passes the image to loadImage, sets the text and shows or hides the title.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HorizontalHomeCollectionItemBindingImpl extends HorizontalHomeCollectionItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because no view is found by id alone; all three views are located through their
        // binding tags.
        sViewsWithIds = null;
    }

    public HorizontalHomeCollectionItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: root layout at 0, image at 1, title at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private HorizontalHomeCollectionItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Frees the tags that mapBindings read so each view's tag is no longer in use.
        this.itemImage.setTag(null);
        this.itemTitle.setTag(null);
        this.verticalHomeCollectionItemLayout.setTag(null);
        setRootTag(root);
        // Runs one initial pass; with no item set, the title ends up GONE and loadImage receives
        // null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Id 3 is collectionItem, the same id sent to notifyPropertyChanged. Other ids are
        // rejected with false.
        if (3 == variableId) {
            setCollectionItem((com.norrivan.presentation.home.HomeCollectionItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCollectionItem(@Nullable com.norrivan.presentation.home.HomeCollectionItem CollectionItem) {
        this.mCollectionItem = CollectionItem;
        synchronized(this) {
            // ORs in bit 0x1 under the lock so a pending invalidation bit 0x2 is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot is taken and cleared in one locked step. A later setCollectionItem sets the
        // bit again and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norrivan.presentation.home.HomeCollectionItem collectionItem = mCollectionItem;
        java.lang.String collectionItemImage = null;
        boolean collectionItemIsTitleVisible = false;
        java.lang.String collectionItemTitle = null;
        int verticalHomeCollectionItemLayoutCollectionItemIsTitleVisibleViewVISIBLEViewGONE = 0;

        // Mask 0x3 matches a changed item (0x1) or a full invalidation (0x2).
        if ((dirtyFlags & 0x3L) != 0) {



                // read collectionItem
                collectionItemImage = ((collectionItem != null) ? collectionItem.getImage() : null);
                // read collectionItem.isTitleVisible
                collectionItemIsTitleVisible = ((collectionItem != null) ? collectionItem.isTitleVisible() : false);
                // read collectionItem.title
                collectionItemTitle = ((collectionItem != null) ? collectionItem.getTitle() : null);
            if((dirtyFlags & 0x3L) != 0) {
                if(collectionItemIsTitleVisible) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read collectionItem.isTitleVisible ? View.VISIBLE : View.GONE
                verticalHomeCollectionItemLayoutCollectionItemIsTitleVisibleViewVISIBLEViewGONE = ((collectionItemIsTitleVisible) ? (View.VISIBLE) : (View.GONE));
        }
        // Example: an item titled "Jazz" with isTitleVisible false still gets "Jazz" as its text,
        // but the TextView is GONE. A null item gives a null image, null text and GONE.
        if ((dirtyFlags & 0x3L) != 0) {

            // The image value may be null here, and loadImage receives it unchanged.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.itemImage, collectionItemImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, collectionItemTitle);
            this.itemTitle.setVisibility(verticalHomeCollectionItemLayoutCollectionItemIsTitleVisibleViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
