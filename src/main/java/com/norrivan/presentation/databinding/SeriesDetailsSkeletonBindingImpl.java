/*
 * Concrete binding for the series details skeleton. It maps eighteen view slots: twelve are
 * wrapped in LightSkeletonViewBinding, five are kept as plain Views, and slot 0 is held as the
 * root ConstraintLayout. With no variables, executeBindings only clears the dirty flag and never
 * touches a view. The flag exists so that hasPendingBindings reports a pending pass after
 * construction or invalidateAll until that pass runs.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public class SeriesDetailsSkeletonBindingImpl extends SeriesDetailsSkeletonBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps each child id to its slot in the bindings array so mapBindings can place the view. Slot
    // 0 is left for the root, which gives 18 slots in all.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.details_text_gradient, 1);
    sViewsWithIds.put(R.id.episode_text_gradient, 2);
    sViewsWithIds.put(R.id.cast_and_crew_text_gradient, 3);
    sViewsWithIds.put(R.id.more_like_this_text_gradient, 4);
    sViewsWithIds.put(R.id.promotional_message, 5);
    sViewsWithIds.put(R.id.title_skeleton, 6);
    sViewsWithIds.put(R.id.season_label, 7);
    sViewsWithIds.put(R.id.subtitle, 8);
    sViewsWithIds.put(R.id.queueButtons, 9);
    sViewsWithIds.put(R.id.buttonTrailer, 10);
    sViewsWithIds.put(R.id.buttonPlay, 11);
    sViewsWithIds.put(R.id.synopsis_first_line, 12);
    sViewsWithIds.put(R.id.tabs_skeleton, 13);
    sViewsWithIds.put(R.id.image_skeleton, 14);
    sViewsWithIds.put(R.id.details_gradient, 15);
    sViewsWithIds.put(R.id.dividerTop, 16);
    sViewsWithIds.put(R.id.dividerBottom, 17);
  }
  @NonNull
  private final ConstraintLayout mboundView0;

  public SeriesDetailsSkeletonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 18 is one more than the highest slot index, 17, registered above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }
  private SeriesDetailsSkeletonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A slot whose view was not found is null. Wrappers are created only for non-null slots, with
    // null passed otherwise, while the plain View slots are cast and passed as they are, null
    // included.
    super(bindingComponent, root, 0
        , bindings[11] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[11]) : null
        , bindings[10] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[10]) : null
        , bindings[3] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[3]) : null
        , (android.view.View) bindings[15]
        , bindings[1] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[1]) : null
        , (android.view.View) bindings[17]
        , (android.view.View) bindings[16]
        , bindings[2] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[2]) : null
        , (android.view.View) bindings[14]
        , bindings[4] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[4]) : null
        , bindings[5] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[5]) : null
        , bindings[9] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[9]) : null
        , bindings[7] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[7]) : null
        , bindings[8] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[8]) : null
        , bindings[12] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[12]) : null
        , (android.view.View) bindings[13]
        , bindings[6] != null ? LightSkeletonViewBinding.bind((android.view.View) bindings[6]) : null
        );
    // The root layout is kept in its own field because no public field exposes it.
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only this one bit is ever set here, and executeBindings clears it.
        mDirtyFlags = 0x1L;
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
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There is nothing to bind, so clearing the flag is the whole pass, after which
      // hasPendingBindings returns false.
      mDirtyFlags = 0;
    }
  }

  /**
   * Field initialisers run before the constructor body, so the mask starts with all bits set. The
   * constructor's invalidateAll then narrows it to 0x1.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
