/*
 * Copies a MovieItem's title and image into the title TextView and the image ImageView. One long
 * of dirty flags, guarded by synchronized(this), records what changed: setMovie sets bit 0x1 and
 * invalidateAll sets bit 0x2, and each one requests a rebind. executeBindings snapshots and clears
 * the flags. If either bit is set, it reads the item, leaving both values null when there is no
 * item, and applies them through loadImage and TextViewBindingAdapter.setText.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.movies.MovieItem;

public class MovieItemBindingImpl extends MovieItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  // dirty flag
  private  long mDirtyFlags = -1L;

  public MovieItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 3 sizes the array of bound views: index 0 is the layout, 1 the image and 2 the
    // title, as the private constructor casts them.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private MovieItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[2]
        );
    // Tags are cleared once the views are mapped, and setRootTag then links the root view to this
    // binding.
    this.image.setTag(null);
    this.layout.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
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
    // 16 is the same id that setMovie announces through notifyPropertyChanged, so setting by id
    // and by setter follow one path. Any other id returns false and changes nothing.
    if (16 == variableId) {
      setMovie((com.norrivan.presentation.movies.MovieItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setMovie(@Nullable MovieItem Movie) {
    this.mMovie = Movie;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(16);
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
      // Taking the flags and zeroing them under the lock means a setMovie that runs during this
      // pass sets a fresh bit and schedules another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // field declarations
    String titleMovieString = null;
    String movieImage = null;
    com.norrivan.presentation.movies.MovieItem movie = mMovie;

    if ((dirtyFlags & 0x3L) != 0) {
      if (movie != null) {
        // read movie.title
        titleMovieString = movie.getTitle();
        // read movie.image
        movieImage = movie.getImage();
      }
    }
    // Mask 0x3 covers both setMovie (0x1) and invalidateAll (0x2). Right after construction the
    // flags are 0x2, so with no movie set, null is pushed to both the image and the title.
    if ((dirtyFlags & 0x3L) != 0) {
      com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.image, movieImage);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, titleMovieString);
    }
  }
}
