/*
 * Shows or hides a progress overlay and switches its background between transparent and an opaque
 * colour, driven by two Boolean values. Each setter stores its value, sets a dirty bit (0x1
 * visibility, 0x2 transparency) under the lock, notifies observers and requests a rebind;
 * invalidateAll sets 0x4 to force everything. executeBindings takes and clears the bits, then
 * recomputes and writes only the root properties whose mask matches. The ProgressBar is found by
 * id, while the root LinearLayout sits in slot 0 and is the only view written to.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.norrivan.presentation.R;

public class ProgressCircleBindingImpl extends ProgressCircleBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.progressCircle_progressBar, 1);
  }

  /**
   * Root layout; it is not exposed, but it is the view whose visibility and background change.
   */
  @NonNull
  private final LinearLayout mboundView0;

  /**
   * All bits stay set until invalidateAll in the constructor narrows them to 0x4, so a new binding
   * always reports pending work.
   */
  private long mDirtyFlags = -1L;

  public ProgressCircleBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ProgressCircleBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ProgressBar) bindings[1]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Makes the first pass set both visibility and background even if neither value is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // The ids match those each setter passes to notifyPropertyChanged; any other id returns false.
    if (5 == variableId) {
      setIsVisible((Boolean) variable);
    }
    else if (4 == variableId) {
      setIsTransparent((Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setIsVisible(@Nullable Boolean isVisible) {
    this.mIsVisible = isVisible;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public void setIsTransparent(@Nullable Boolean isTransparent) {
    this.mIsTransparent = isTransparent;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and clearing under one lock means a setter that runs during this pass keeps its bit
    // for the next one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Boolean isVisible = mIsVisible;
    java.lang.Boolean isTransparent = mIsTransparent;
    int androidxDatabindingViewDataBindingSafeUnboxIsVisible = 0;
    int androidxDatabindingViewDataBindingSafeUnboxIsTransparentMboundView0AndroidColorTransparentMboundView0ComEpixPresentationcommonRColorBackground2 = 0;
    boolean androidxDatabindingViewDataBindingSafeUnboxIsVisible1 = false;
    boolean androidxDatabindingViewDataBindingSafeUnboxIsTransparent = false;

    // Mask 0x5 matches a visibility change or invalidateAll. safeUnbox turns a null Boolean into
    // false, so null leads to GONE.
    if ((dirtyFlags & 0x5L) != 0) {
                    androidxDatabindingViewDataBindingSafeUnboxIsVisible1 = androidx.databinding.ViewDataBinding.safeUnbox(isVisible);
        if((dirtyFlags & 0x5L) != 0) {
            if(androidxDatabindingViewDataBindingSafeUnboxIsVisible1) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }

                    // visible when isVisible is true, gone otherwise
                    androidxDatabindingViewDataBindingSafeUnboxIsVisible = ((androidxDatabindingViewDataBindingSafeUnboxIsVisible1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // Mask 0x6 matches a transparency change or invalidateAll; null again unboxes to false and
    // picks background2.
    if ((dirtyFlags & 0x6L) != 0) {
                    androidxDatabindingViewDataBindingSafeUnboxIsTransparent = androidx.databinding.ViewDataBinding.safeUnbox(isTransparent);
        if((dirtyFlags & 0x6L) != 0) {
            if(androidxDatabindingViewDataBindingSafeUnboxIsTransparent) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }

                    // transparent background when isTransparent is true, background2 otherwise
                    androidxDatabindingViewDataBindingSafeUnboxIsTransparentMboundView0AndroidColorTransparentMboundView0ComEpixPresentationcommonRColorBackground2 = ((androidxDatabindingViewDataBindingSafeUnboxIsTransparent) ? (getColorFromResource(mboundView0, android.R.color.transparent)) : (getColorFromResource(mboundView0, com.norrivan.presentationcommon.R.color.background2)));
    }
    if ((dirtyFlags & 0x6L) != 0) {
        // The colour int is wrapped in a drawable because setBackground takes a Drawable. Example:
        // setIsTransparent(true) alone leaves flags at 0x2, so only the background is set, to
        // transparent, and visibility is left alone.
        ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(androidxDatabindingViewDataBindingSafeUnboxIsTransparentMboundView0AndroidColorTransparentMboundView0ComEpixPresentationcommonRColorBackground2));
    }
    // Visibility is written only when 0x1 or 0x4 was set, so a transparency change never shows or
    // hides the overlay.
    if ((dirtyFlags & 0x5L) != 0) {
        this.mboundView0.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIsVisible);
    }
  }
}
