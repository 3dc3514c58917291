/*
 * Copies a CollectionItem's title into a TextView and its images.storyArt.image16By6.medium value
 * into the image loader. setCollectionItem raises dirty bit 0x1 and requests a rebind.
 * executeBindings then takes and clears the bits under the lock and, if any bit was set, walks the
 * item's nested image fields and pushes both values to the views. Nothing inside the item is
 * observed, so later changes to it appear only after the item is set again or everything is
 * invalidated.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CollectionItemBindingImpl extends CollectionItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // With no id map, all three views are found by tag: the root at slot 0, the image at 1 and the
    // title text at 2.
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final android.widget.TextView mboundView2;

  public CollectionItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private CollectionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
    this.image.setTag(null);
    this.layout_2.setTag(null);
    this.mboundView2 = (android.widget.TextView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    // Sets the 0x2 catch-all bit so the first rebind runs, pushing a null title and URL if no item
    // has been set.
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
    // Id 1 matches the id given to notifyPropertyChanged in setCollectionItem; other ids return
    // false.
    if (1 == variableId) {
      setCollectionItem((com.norrivan.domain.model.CollectionItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setCollectionItem(@Nullable com.norrivan.domain.model.CollectionItem CollectionItem) {
    this.mCollectionItem = CollectionItem;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Zero observed fields were declared to the base class, so no field change ever needs a
    // rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.norrivan.domain.model.CollectionItem collectionItem = mCollectionItem;
    java.lang.String collectionItemMediumToString = null;
    com.norrivan.domain.model.Image16By6 collectionItemImages16By6 = null;
    java.lang.String collectionItemTitle = null;
    com.norrivan.domain.model.Images collectionItemImages = null;
    com.norrivan.domain.model.StoryArt collectionItemImagesStoryArt = null;

    // The 0x3 mask covers the item bit and the catch-all bit set by invalidateAll.
    if ((dirtyFlags & 0x3L) != 0) {



                if (collectionItem != null) {
                    // read collectionItem.images
                    collectionItemImages = collectionItem.getImages();
                    // read collectionItem.title
                    collectionItemTitle = collectionItem.getTitle();
                }


                // Each step of the image chain runs only if the previous one was non-null, so a
                // missing link leaves the URL null instead of throwing. For example, an item whose
                // images is null still gets its title set, while loadImage receives null.
                if (collectionItemImages != null) {
                    // read collectionItem.images.storyArt
                    collectionItemImagesStoryArt = collectionItemImages.getStoryArt();
                }


                if (collectionItemImagesStoryArt != null) {
                    // read collectionItem.images.storyArt.image16By6
                    collectionItemImages16By6 = collectionItemImagesStoryArt.getImage16By6();
                }


                if (collectionItemImages16By6 != null) {
                    // read collectionItem.images.storyArt.image16By6.medium
                    collectionItemMediumToString = collectionItemImages16By6.getMedium();
                }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.image, collectionItemMediumToString);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, collectionItemTitle);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): collectionItem
      flag 1 (0x2L): null
  flag mapping end*/
}
