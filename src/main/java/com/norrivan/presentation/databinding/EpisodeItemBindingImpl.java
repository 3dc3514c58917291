/*
 * Concrete binding for episode_item, whose root LinearLayout includes the episode_item_image and
 * episode_item_details layouts. It binds no views itself. Invalidation, pending checks, the
 * lifecycle owner and each binding pass are forwarded to the two included bindings, image first
 * and then details, and the episode variable is only stored.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.norrivan.presentation.R;
import com.norrivan.presentation.details.series.EpisodeViewModel;

public class EpisodeItemBindingImpl extends EpisodeItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Three binding slots. Slot 0 is the root, and the includes inside it fill slots 1 (image) and
    // 2 (details) with bindings for the layouts listed in the same order.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, 
        new String[] {"episode_item_image", "episode_item_details"},
        new int[] {1, 2},
        new int[] {R.layout.episode_item_image, R.layout.episode_item_details});
    // No views with ids need to be kept outside the includes.
    sViewsWithIds = null;
  }

  private long mDirtyFlags = -1L;

  @NonNull
  private final LinearLayout mboundView0;

  public EpisodeItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private EpisodeItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 2 is the number of local slots onFieldChange handles: details at 0 and image at 1.
    // bindings[2] and bindings[1] are passed in the order of the superclass parameters.
    super(bindingComponent, root, 2
      , (com.norrivan.presentation.databinding.EpisodeItemDetailsBinding) bindings[2]
      , (com.norrivan.presentation.databinding.EpisodeItemImageBinding) bindings[1]
      );
    // Marks each included binding as contained by this one, so their work runs as part of this
    // binding's pass.
    setContainedBinding(this.episodeDetails);
    setContainedBinding(this.episodeImage);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Sets only bit 0x8 and also invalidates both children, so the next pass rebinds everything.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x8L;
    }
    episodeImage.invalidateAll();
    episodeDetails.invalidateAll();
    requestRebind();
  }

  /**
   * Pending if this binding has bits set or if either child still has work.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (episodeImage.hasPendingBindings()) {
      return true;
    }
    if (episodeDetails.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (5 == variableId) {
      setEpisode((EpisodeViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Only stores the reference; no dirty bit is set and no rebind is requested.
   */
  @Override
  public void setEpisode(@Nullable EpisodeViewModel Episode) {
    this.mEpisode = Episode;
  }

  /**
   * Passes the same owner to both included bindings, so all three share it.
   */
  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    episodeImage.setLifecycleOwner(lifecycleOwner);
    episodeDetails.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeEpisodeDetails((com.norrivan.presentation.databinding.EpisodeItemDetailsBinding) object, fieldId);
      case 1 :
        return onChangeEpisodeImage((com.norrivan.presentation.databinding.EpisodeItemImageBinding) object, fieldId);
    }
    return false;
  }
  /**
   * Field id 0 sets bit 0x1 and returns true; other ids return false. The image handler below does
   * the same with 0x2.
   */
  private boolean onChangeEpisodeDetails(EpisodeItemDetailsBinding EpisodeDetails, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeEpisodeImage(EpisodeItemImageBinding EpisodeImage, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  /**
   * Clears the bits without reading them, then runs the pending bindings of each child, image
   * before details.
   */
  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    executeBindingsOn(episodeImage);
    executeBindingsOn(episodeDetails);
  }

  /* flag mapping
      flag 0 (0x1L): episodeDetails
      flag 1 (0x2L): episodeImage
      flag 2 (0x4L): episode
      flag 3 (0x8L): null
    flag mapping end*/
}
