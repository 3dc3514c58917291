/*
 * Binds the series details layout to a SeriesContract.ViewModel. imageUrl is loaded into the
 * poster, and showDetailsSkeleton and showEpisodesSkeleton set the visibility of the roots of two
 * included skeleton layouts. Setters and field-change callbacks set bits in mDirtyFlags under the
 * object lock. executeBindings snapshots and clears that mask, refreshes only the affected views,
 * then runs the pending work of both included bindings. Invalidation, pending checks and the
 * lifecycle owner are passed down to those included bindings so they stay in step with this one.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.domain.Series;
import com.norrivan.presentation.R;
import com.norrivan.presentation.details.series.SeriesContract;

public class FragmentSeriesDetailsBindingImpl extends FragmentSeriesDetailsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The array has six binding slots. Slot 0, the root, holds two includes whose bindings go into
    // slots 2 and 3; the tag names, slot numbers and layout ids are listed in matching order.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, 
        new String[] {"series_details_skeleton", "episodes_skeleton"},
        new int[] {2, 3},
        new int[] {R.layout.series_details_skeleton,
        R.layout.episodes_skeleton});
    // The tab layout and the view pager are found by id and placed in slots 4 and 5. The poster
    // sits in slot 1 and is found by its tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.series_details_tab_layout, 4);
    sViewsWithIds.put(R.id.series_details_view_pager, 5);
  }

  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  @NonNull
  private final com.norrivan.presentation.databinding.SeriesDetailsSkeletonBinding mboundView01;

  @NonNull
  private final com.norrivan.presentation.databinding.EpisodesSkeletonBinding mboundView02;

  public FragmentSeriesDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills the six-slot array and creates the included bindings from sIncludes.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentSeriesDetailsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 3 is the number of observable slots, matching registrations 0 to 2 in executeBindings.
    super(bindingComponent, root, 3
        , (android.widget.ImageView) bindings[1]
        , (com.google.android.material.tabs.TabLayout) bindings[4]
        , (androidx.viewpager2.widget.ViewPager2) bindings[5]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView01 = (com.norrivan.presentation.databinding.SeriesDetailsSkeletonBinding) bindings[2];
    // Registers the included binding as a child of this one.
    setContainedBinding(this.mboundView01);
    this.mboundView02 = (com.norrivan.presentation.databinding.EpisodesSkeletonBinding) bindings[3];
    setContainedBinding(this.mboundView02);
    this.poster.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x20 lies in each of the masks 0x31, 0x32 and 0x34, so the next pass refreshes the poster
      // and both skeletons. The included bindings are invalidated separately because they keep
      // their own masks.
      mDirtyFlags = 0x20L;
    }
    mboundView01.invalidateAll();
    mboundView02.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in either included layout also counts, because executeBindings runs those
    // layouts as part of this binding's pass.
    if (mboundView01.hasPendingBindings()) {
      return true;
    }
    if (mboundView02.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Id 21 stores the series and id 22 the ViewModel; any other id returns false.
    if (21 == variableId) {
      setSeries((com.norrivan.domain.Series) variable);
    }
    else if (22 == variableId) {
      setViewModel((com.norrivan.presentation.details.series.SeriesContract.ViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSeries(@Nullable Series Series) {
    // Only stores the value: no dirty bit is set and no rebind is requested here.
    this.mSeries = Series;
  }

  @Override
  public void setViewModel(@Nullable SeriesContract.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x10 lies in all three masks, so a new ViewModel makes the next pass re-read and
      // re-register imageUrl and both skeleton flags.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    // Passes the same owner to both included layouts, so they follow the same lifecycle as this
    // binding.
    super.setLifecycleOwner(lifecycleOwner);
    mboundView01.setLifecycleOwner(lifecycleOwner);
    mboundView02.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot numbers match updateRegistration: 0 is imageUrl, 1 is showEpisodesSkeleton and 2 is
    // showDetailsSkeleton.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelImageUrl((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 1 :
        return onChangeViewModelShowEpisodesSkeleton((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
      case 2 :
        return onChangeViewModelShowDetailsSkeleton((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModelImageUrl(
      androidx.databinding.ObservableField<java.lang.String> ViewModelImageUrl, int fieldId) {
    // fieldId 0 is the whole-value change an ObservableField sends when it is set; any other id is
    // ignored and returns false.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelShowEpisodesSkeleton(
      androidx.databinding.ObservableField<java.lang.Boolean> ViewModelShowEpisodesSkeleton,
      int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelShowDetailsSkeleton(
      androidx.databinding.ObservableField<java.lang.Boolean> ViewModelShowDetailsSkeleton,
      int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The mask is snapshotted and cleared under the lock, so changes made during this pass land in
    // fresh bits for the next one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean viewModelShowDetailsSkeletonSafeUnbox = false;
    boolean viewModelShowEpisodesSkeletonSafeUnbox = false;
    java.lang.String viewModelImageUrlGetValue = null;
    java.lang.Boolean viewModelShowDetailsSkeletonGetValue = null;
    com.norrivan.presentation.details.series.SeriesContract.ViewModel viewModel = mViewModel;
    java.lang.Boolean viewModelShowEpisodesSkeletonGetValue = null;
    androidx.databinding.ObservableField<java.lang.Boolean> viewModelShowDetailsSkeleton = null;
    androidx.databinding.ObservableField<java.lang.Boolean> viewModelShowEpisodesSkeleton = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelImageUrl1 = null;

    // 0x37 is the union of the three masks below, so nothing is read unless a relevant bit is set.
    if ((dirtyFlags & 0x37L) != 0) {


      // 0x31 is imageUrl (0x1), a new ViewModel (0x10) or a full invalidation (0x20); a skeleton
      // flag change alone leaves the poster untouched.
      if ((dirtyFlags & 0x31L) != 0) {

        if (viewModel != null) {
          // read viewModel.imageUrl
          viewModelImageUrl1 = viewModel.getImageUrl();
        }
        // This runs even with null, so slot 0 follows the current ViewModel's field, or stops
        // listening when there is none.
        updateRegistration(0, viewModelImageUrl1);


        if (viewModelImageUrl1 != null) {
          // read viewModel.imageUrl.get()
          viewModelImageUrlGetValue = viewModelImageUrl1.get();
        }
      }
      // 0x32 is bits 0x2, 0x10 and 0x20. A missing ViewModel or a null value unboxes to false.
      if ((dirtyFlags & 0x32L) != 0) {

        if (viewModel != null) {
          // read viewModel.showEpisodesSkeleton
          viewModelShowEpisodesSkeleton = viewModel.getShowEpisodesSkeleton();
        }
        updateRegistration(1, viewModelShowEpisodesSkeleton);


        if (viewModelShowEpisodesSkeleton != null) {
          // read viewModel.showEpisodesSkeleton.get()
          viewModelShowEpisodesSkeletonGetValue = viewModelShowEpisodesSkeleton.get();
        }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showEpisodesSkeleton.get())
        viewModelShowEpisodesSkeletonSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowEpisodesSkeletonGetValue);
      }
      // Example: setting showDetailsSkeleton to true raises 0x4, which matches only 0x34. This
      // block then reads true, and below only the details skeleton's root is updated.
      if ((dirtyFlags & 0x34L) != 0) {

        if (viewModel != null) {
          // read viewModel.showDetailsSkeleton
          viewModelShowDetailsSkeleton = viewModel.getShowDetailsSkeleton();
        }
        updateRegistration(2, viewModelShowDetailsSkeleton);


        if (viewModelShowDetailsSkeleton != null) {
          // read viewModel.showDetailsSkeleton.get()
          viewModelShowDetailsSkeletonGetValue = viewModelShowDetailsSkeleton.get();
        }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showDetailsSkeleton.get())
        viewModelShowDetailsSkeletonSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowDetailsSkeletonGetValue);
      }
    }
    if ((dirtyFlags & 0x34L) != 0) {

      com.norrivan.presentation.core.binding.VisibilityBindingKt.setVisibility(this.mboundView01.getRoot(), viewModelShowDetailsSkeletonSafeUnbox);
    }
    if ((dirtyFlags & 0x32L) != 0) {

      com.norrivan.presentation.core.binding.VisibilityBindingKt.setVisibility(this.mboundView02.getRoot(), viewModelShowEpisodesSkeletonSafeUnbox);
    }
    if ((dirtyFlags & 0x31L) != 0) {

      // Receives null when the ViewModel or its imageUrl is null, and passes it on to loadImage
      // unchanged.
      com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.poster, viewModelImageUrlGetValue);
    }
    // The included bindings run their own pending work only after this binding has set the
    // visibility of their roots.
    executeBindingsOn(mboundView01);
    executeBindingsOn(mboundView02);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      0x1L: viewModel.imageUrl
      0x2L: viewModel.showEpisodesSkeleton
      0x4L: viewModel.showDetailsSkeleton
      0x10L: viewModel
      0x20L: invalidate all
  flag mapping end*/
}
