/*
 * Fills a list row's title, rating, release year, duration and image from a MyListItem and derives
 * two visibilities. The duration text and divider are GONE when the duration string is empty, and
 * the play circle and play container are VISIBLE only when the item is playable. Dirty bit 0x1
 * comes from setMyListItem and 0x2 from invalidateAll, and either one triggers the data pass, but
 * the four click listeners are attached only when 0x2 is set. Taps arrive in
 * _internalCallbackOnClick with a source id and become itemClicked, playClicked or removeItem on
 * the item current at tap time.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.myList.MyListItem;

public class MyListItemBindingImpl extends MyListItemBinding implements com.norrivan.presentation.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * Unnamed TextView at bindings[9] that shows the duration string and follows the divider's
   * visibility rule.
   */
  @NonNull
  private final TextView mboundView9;

  // listeners
  @Nullable
  private final android.view.View.OnClickListener mCallback2;
  @Nullable
  private final android.view.View.OnClickListener mCallback3;
  @Nullable
  private final android.view.View.OnClickListener mCallback4;
  /**
   * Field numbers and source ids differ: mCallback5 carries id 1 (the row root), mCallback2 id 2,
   * mCallback3 id 3 and mCallback4 id 4.
   */
  @Nullable
  private final android.view.View.OnClickListener mCallback5;

  // dirty flag
  private  long mDirtyFlags = -1L;

  public MyListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 10 sizes the array: 0 is the row root, 1 image, 2 playContainer, 3 playCircle, 4
    // title, 5 deleteDownload, 6 rating, 7 releaseYear, 8 divider and 9 the duration text.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private MyListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 means no observable fields are tracked, which is why onFieldChange returns false. Item
    // changes reach the views only through setMyListItem.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[5]
        , (android.view.View) bindings[8]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.view.View) bindings[2]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[4]
        );
    this.deleteDownload.setTag(null);
    this.divider.setTag(null);
    this.image.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView9 = (android.widget.TextView) bindings[9];
    this.mboundView9.setTag(null);
    this.playCircle.setTag(null);
    this.playContainer.setTag(null);
    this.rating.setTag(null);
    this.releaseYear.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // listeners
    mCallback4 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 4);
    mCallback2 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 2);
    mCallback3 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 3);
    mCallback5 = new com.norrivan.presentation.generated.callback.OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 both forces the data pass (mask 0x3) and is the only bit that reattaches the click
        // listeners.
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
    // 17 matches the id that setMyListItem announces. Other ids return false and change nothing.
    if (17 == variableId) {
      setMyListItem((com.norrivan.presentation.myList.MyListItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setMyListItem(@Nullable MyListItem MyListItem) {
    this.mMyListItem = MyListItem;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(17);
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // field declarations
    java.lang.String myListItemRating = null;
    java.lang.String myListItemReleaseYear = null;
    boolean myListItemPlayable = false;
    int myListItemDurationEmptyViewGONEViewVISIBLE = 0;
    int myListItemPlayableViewVISIBLEViewGONE = 0;
    java.lang.String myListItemTitle = null;
    boolean myListItemDurationEmpty = false;
    java.lang.String myListItemImage = null;
    java.lang.String myListItemDuration = null;
    com.norrivan.presentation.myList.MyListItem myListItem = mMyListItem;

    if ((dirtyFlags & 0x3L) != 0) {
      // With a null item, every string stays null and playable stays false. The row then shows
      // empty texts, keeps the duration and divider VISIBLE because null does not count as empty,
      // and hides the play controls.
      if (myListItem != null) {
        // read myListItem.duration
        myListItemDuration = myListItem.getDuration();
        // read myListItem.image
        myListItemImage = myListItem.getImage();
        // read myListItem.rating
        myListItemRating = myListItem.getRating();
        // read myListItem.releaseYear
        myListItemReleaseYear = myListItem.getReleaseYear();
        // read myListItem.title
        myListItemTitle = myListItem.getTitle();
        // read myListItem.playable
        myListItemPlayable = myListItem.getPlayable();
      }
      // Only a non-null empty string counts as empty. For example, a duration of "" makes the
      // divider and duration text GONE, while any non-empty duration makes them VISIBLE.
      if (myListItemDuration != null) {
        // read myListItem.duration.isEmpty()
        myListItemDurationEmpty = myListItemDuration.isEmpty();
      }
      if((dirtyFlags & 0x3L) != 0) {
        if(myListItemPlayable) {
                dirtyFlags |= 0x20L;
        }
        else {
                dirtyFlags |= 0x10L;
        }
      }
      if((dirtyFlags & 0x3L) != 0) {
        if(myListItemDurationEmpty) {
                dirtyFlags |= 0x8L;
        }
        else {
                dirtyFlags |= 0x4L;
        }
      }
      // read myListItem.duration.isEmpty() ? GONE : VISIBLE
      myListItemDurationEmptyViewGONEViewVISIBLE = ((myListItemDurationEmpty) ? (View.GONE) : (View.VISIBLE));
      // read myListItem.playable ? VISIBLE : GONE
      myListItemPlayableViewVISIBLEViewGONE = ((myListItemPlayable) ? (View.VISIBLE) : (View.GONE));
    }
    // Listeners are attached only when bit 0x2 is present, that is, on the constructor's first
    // pass or after invalidateAll. A setMyListItem on its own (0x1) leaves them untouched.
    if ((dirtyFlags & 0x2L) != 0) {

      this.deleteDownload.setOnClickListener(mCallback4);
      this.mboundView0.setOnClickListener(mCallback5);
      this.playCircle.setOnClickListener(mCallback3);
      this.playContainer.setOnClickListener(mCallback2);
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // The divider and duration text use one computed value, so they appear and disappear
      // together.
      this.divider.setVisibility(myListItemDurationEmptyViewGONEViewVISIBLE);
      com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.image, myListItemImage);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, myListItemDuration);
      this.mboundView9.setVisibility(myListItemDurationEmptyViewGONEViewVISIBLE);
      // The play circle and its container share the playable value, and hiding them does not
      // remove their listeners.
      this.playCircle.setVisibility(myListItemPlayableViewVISIBLEViewGONE);
      this.playContainer.setVisibility(myListItemPlayableViewVISIBLEViewGONE);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rating, myListItemRating);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.releaseYear, myListItemReleaseYear);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, myListItemTitle);
    }
  }
  // callback impls
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // Each case copies mMyListItem into a local before its null check, so the call goes to the
    // item bound at tap time. A tap with no item bound is dropped.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // myListItem != null
        boolean myListItemJavaLangObjectNull = false;
        // myListItem
        com.norrivan.presentation.myList.MyListItem myListItem = mMyListItem;


        myListItemJavaLangObjectNull = (myListItem) != (null);
        if (myListItemJavaLangObjectNull) {



          // Id 1 belongs to the row root's listener, so a tap on the row that no child listener
          // handles reaches itemClicked.
          myListItem.itemClicked();
        }
        break;
      }
      // Ids 2 and 3, the play container and the play circle, both lead to playClicked, so either
      // target triggers the same action.
      case 2: {
        // localize variables for thread safety
        // myListItem != null
        boolean myListItemJavaLangObjectNull = false;
        // myListItem
        com.norrivan.presentation.myList.MyListItem myListItem = mMyListItem;


        myListItemJavaLangObjectNull = (myListItem) != (null);
        if (myListItemJavaLangObjectNull) {



          myListItem.playClicked();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        // myListItem != null
        boolean myListItemJavaLangObjectNull = false;
        // myListItem
        com.norrivan.presentation.myList.MyListItem myListItem = mMyListItem;


        myListItemJavaLangObjectNull = (myListItem) != (null);
        if (myListItemJavaLangObjectNull) {



          myListItem.playClicked();
        }
        break;
      }
      // Id 4 comes from deleteDownload and calls removeItem.
      case 4: {
        // localize variables for thread safety
        // myListItem != null
        boolean myListItemJavaLangObjectNull = false;
        // myListItem
        com.norrivan.presentation.myList.MyListItem myListItem = mMyListItem;


        myListItemJavaLangObjectNull = (myListItem) != (null);
        if (myListItemJavaLangObjectNull) {



          myListItem.removeItem();
        }
        break;
      }
    }
  }
}
