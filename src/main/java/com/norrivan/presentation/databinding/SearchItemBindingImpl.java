/*
 * Concrete search item binding that copies the current SearchItem's fields into the seven views. A
 * long dirty mask records why a rebind is needed: bit 0x1 is set by setSearchItem and bit 0x2 by
 * invalidateAll. executeBindings reads and clears the mask under the instance lock, then rewrites
 * all text, image and visibility when either bit is set. Empty duration, rating or release-year
 * strings hide their views, and the divider follows the duration's visibility.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.norrivan.presentation.core.binding.ImageBindingKt;
import com.norrivan.presentation.search.SearchItem;

public class SearchItemBindingImpl extends SearchItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  /**
   * Every read and write of this mask happens inside synchronized(this).
   */
  private long mDirtyFlags = -1L;

  public SearchItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills an array of 7 slots from the view tree, and the private constructor casts
    // each slot to its field.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private SearchItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order is 0 layout, 1 image, 2 title, 3 rating, 4 releaseYear, 5 divider, 6 duration.
    // The arguments follow the base constructor's parameter order, not the slot order.
    super(bindingComponent, root, 0
        , (View) bindings[5]
        , (TextView) bindings[6]
        , (ImageView) bindings[1]
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (TextView) bindings[2]
        );
    this.divider.setTag(null);
    this.duration.setTag(null);
    this.image.setTag(null);
    this.layout.setTag(null);
    this.rating.setTag(null);
    this.releaseYear.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // Forces a first full pass so the views reflect the initial null item.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // This assignment replaces the mask rather than ORing into it. A pending 0x1 bit loses
        // nothing, because executeBindings treats 0x1 and 0x2 alike.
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
    // 20 is the only variable id accepted. Any other id leaves the item unchanged and returns
    // false.
    if (20 == variableId) {
      setSearchItem((SearchItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSearchItem(@Nullable SearchItem SearchItem) {
    this.mSearchItem = SearchItem;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Observers of the bindable property are notified with the same id 20 before the rebind is
    // requested.
    notifyPropertyChanged(20);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The mask is copied and cleared under the lock. A setSearchItem that arrives while the
      // views are being written therefore sets a fresh bit and schedules another pass instead of
      // being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String searchItemDuration = null;
    String searchItemRating = null;
    String searchItemReleaseYear = null;
    String searchItemTitle = null;
    String searchItemImage = null;
    int durationVisibility = 0;
    int ratingVisibility = 0;
    int releaseYearVisibility = 0;
    SearchItem searchItem = mSearchItem;

    if ((dirtyFlags & 0x3L) != 0) {
        // With a null item every string stays null. Every text is cleared, and since null does not
        // count as empty, all three optional views stay VISIBLE.
        if (searchItem != null) {
          searchItemDuration = searchItem.getDuration();
          searchItemRating = searchItem.getRating();
          searchItemReleaseYear = searchItem.getReleaseYear();
          searchItemTitle = searchItem.getTitle();
          searchItemImage = searchItem.getImage();
        }

        // Only an empty string hides a view. For example, duration "" gives durationIsEmpty true
        // and View.GONE, while "45m" or null both give View.VISIBLE.
        boolean durationIsEmpty = (searchItemDuration) != null ? searchItemDuration.isEmpty() : false;
        boolean ratingIsEmpty = (searchItemRating) != null ? searchItemRating.isEmpty() : false;
        boolean releaseYearIsEmpty = (searchItemReleaseYear) != null ? searchItemReleaseYear.isEmpty() : false;
        // empty values hide their views
        durationVisibility = ((durationIsEmpty) ? (View.GONE) : (View.VISIBLE));
        ratingVisibility = ((ratingIsEmpty) ? (View.GONE) : (View.VISIBLE));
        releaseYearVisibility = ((releaseYearIsEmpty) ? (View.GONE) : (View.VISIBLE));
    }
    if ((dirtyFlags & 0x3L) != 0) {
        // The divider shares durationVisibility, so it disappears together with an empty duration.
        this.divider.setVisibility(durationVisibility);
        TextViewBindingAdapter.setText(this.duration, searchItemDuration);
        this.duration.setVisibility(durationVisibility);
        ImageBindingKt.loadImage(this.image, searchItemImage);
        TextViewBindingAdapter.setText(this.rating, searchItemRating);
        this.rating.setVisibility(ratingVisibility);
        TextViewBindingAdapter.setText(this.releaseYear, searchItemReleaseYear);
        this.releaseYear.setVisibility(releaseYearVisibility);
        TextViewBindingAdapter.setText(this.title, searchItemTitle);
    }
  }
}
