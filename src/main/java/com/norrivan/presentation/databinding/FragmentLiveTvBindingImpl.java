/*
 * Shows either the live TV list or an included skeleton, driven by one StateFlow<Boolean> on a
 * LiveTVContract.ViewModel. The flow's emissions and changes in the nested skeleton binding arrive
 * in onFieldChange and set dirty bits. executeBindings takes the bits, re-reads the flow value
 * when needed, flips the two visibilities and then runs the skeleton binding's own pass.
 * Invalidation, pending checks and the lifecycle owner are all passed on to the nested binding;
 * the bits are 0x1 for a flow emission, 0x2 for a skeleton change, 0x4 for a new view model and
 * 0x8 for a full invalidation.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.liveTV.LiveTVContract;

import kotlinx.coroutines.flow.StateFlow;

public class FragmentLiveTvBindingImpl extends FragmentLiveTvBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // There are three binding slots; the root in slot 0 contains one include of live_tv_skeleton,
    // whose binding is placed in slot 2.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, 
        new String[] {"live_tv_skeleton"},
        new int[] {2},
        new int[] {R.layout.live_tv_skeleton});
    sViewsWithIds = null;
  }

  @NonNull
  private final LinearLayout rootLayout;

  /**
   * All bits are set at first; the constructor's invalidateAll replaces this with 0x8.
   */
  private long mDirtyFlags = -1L;

  public FragmentLiveTvBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentLiveTvBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // There are two local fields: 0 is the skeleton-loading StateFlow and 1 is the nested skeleton
    // binding.
    super(bindingComponent, root, 2
        , (RecyclerView) bindings[1]
        , (LiveTvSkeletonBinding) bindings[2]
        );
    this.liveTvItems.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Links the included binding to this one as its container.
    setContainedBinding(this.skeletonLayout);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x8L;
    }
    // The child binding is invalidated too, so a full refresh also redraws the skeleton's own
    // content.
    skeletonLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Also reports pending while the child still has work, even if this binding's own flags are
    // clear.
    if (skeletonLayout.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (22 == variableId) {
      setViewModel((LiveTVContract.ViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable LiveTVContract.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passed on so the included skeleton binding uses the same lifecycle owner as the fragment
    // layout.
    skeletonLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelShouldShowSkeletonLoading((StateFlow<Boolean>) object, fieldId);
      case 1 :
        return onChangeSkeletonLayout((LiveTvSkeletonBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelShouldShowSkeletonLoading(
      StateFlow<Boolean> ViewModelShouldShowSkeletonLoading,
      int fieldId) {
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }
  private boolean onChangeSkeletonLayout(
      LiveTvSkeletonBinding SkeletonLayout, int fieldId) {
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      // Bit 0x2 is outside the 0xd mask, so a skeleton change does not re-read the flow; it only
      // leads to another pass whose last step runs the child binding.
      mDirtyFlags |= 0x2L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The copy and clear happen under the lock, so emissions during the update set new bits for
      // a later pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGetVmSkeletonLoadingGoneVmSkeletonLoadingVisible = 0;
    int androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGetVmSkeletonLoadingVisibleVmSkeletonLoadingGone = 0;
    LiveTVContract.ViewModel ViewModel = mViewModel;
    StateFlow<Boolean> ViewModelShouldShowSkeletonLoading = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGet = false;
    Boolean viewModelShouldShowSkeletonLoadingGet = null;

    if ((dirtyFlags & 0xdL) != 0) {



      if (ViewModel != null) {
        // read ViewModel.shouldShowSkeletonLoading
        ViewModelShouldShowSkeletonLoading = ViewModel.getShouldShowSkeletonLoading();
      }
      // Re-pointing the registration at the current flow, or at null when there is none, keeps
      // slot 0 following whichever view model is set.
      ViewDataBindingKtx.updateStateFlowRegistration(this, 0, ViewModelShouldShowSkeletonLoading);


      if (ViewModelShouldShowSkeletonLoading != null) {
        // read ViewModel.shouldShowSkeletonLoading.getValue()
        viewModelShouldShowSkeletonLoadingGet = ViewModelShouldShowSkeletonLoading.getValue();
      }


      // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.shouldShowSkeletonLoading.getValue())
      androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGet = ViewDataBinding.safeUnbox(viewModelShouldShowSkeletonLoadingGet);
      if((dirtyFlags & 0xdL) != 0) {
        if(androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGet) {
            dirtyFlags |= 0x20L;
            dirtyFlags |= 0x80L;
        }
        else {
            dirtyFlags |= 0x10L;
            dirtyFlags |= 0x40L;
        }
      }
      // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.shouldShowSkeletonLoading.getValue()) ? View.VISIBLE : View.GONE
      androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGetVmSkeletonLoadingGoneVmSkeletonLoadingVisible = ((androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGet) ? (View.VISIBLE) : (View.GONE));
      // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.shouldShowSkeletonLoading.getValue()) ? View.GONE : View.VISIBLE
      androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGetVmSkeletonLoadingVisibleVmSkeletonLoadingGone = ((androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGet) ? (View.GONE) : (View.VISIBLE));
    }
    // For example, a value of true gives the list GONE and the skeleton VISIBLE; false, a null
    // value or no view model gives the list VISIBLE and the skeleton GONE, since safeUnbox reads
    // null as false.
    if ((dirtyFlags & 0xdL) != 0) {

      this.liveTvItems.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGetVmSkeletonLoadingVisibleVmSkeletonLoadingGone);
      this.skeletonLayout.getRoot().setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelShouldShowSkeletonLoadingGetVmSkeletonLoadingGoneVmSkeletonLoadingVisible);
    }
    // Runs on every pass, outside the mask check, so changes bound inside the skeleton layout are
    // applied even when only bit 0x2 was set.
    executeBindingsOn(skeletonLayout);
  }
}
