/*
 * Shows or hides the cast and crew sections of the layout to follow two observable Boolean fields
 * of MediaViewModel. Setting the view model, or a change in either field, ORs a bit into
 * mDirtyFlags and requests a rebind. executeBindings then takes the flags under the lock, re-reads
 * only the fields whose bits are set, re-registers listeners on them and applies VISIBLE or GONE.
 * hasCast drives castHeader and castList; hasCrew drives crewList and the view named header. Every
 * read and write of the flags happens while synchronized on this binding.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.details.MediaViewModel;

public class FragmentCastAndCrewBindingImpl extends FragmentCastAndCrewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // With no included layouts and no id map, mapBindings has to find all five views through their
    // binding tags.
    sIncludes = null;
    sViewsWithIds = null;
  }

  /**
   * Slot 0 of the mapped views: the root scroll view, which the parent class has no field for.
   */
  @NonNull
  private final NestedScrollView mboundView0;

  public FragmentCastAndCrewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 is the number of view slots: index 0 is the root, and 1 to 4 are the views passed to the
    // parent constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FragmentCastAndCrewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the number of observable slots: slot 0 for hasCrew and slot 1 for hasCast, matching the
    // cases in onFieldChange.
    super(bindingComponent, root, 2
        , (LinearLayout) bindings[1]
        , (RecyclerView) bindings[2]
        , (RecyclerView) bindings[4]
        , (LinearLayout) bindings[3]
        );
    // The tags held the markers mapBindings used to find each view; clearing them leaves each
    // view's tag free for other uses.
    this.castHeader.setTag(null);
    this.castList.setTag(null);
    this.crewList.setTag(null);
    this.header.setTag(null);
    this.mboundView0 = (NestedScrollView) bindings[0];
    this.mboundView0.setTag(null);
    // Links the root view back to this binding, so a later bind on the same view can find it.
    setRootTag(root);
    // Marks everything dirty, so the first pass sets visibility even before a view model is
    // supplied.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {

    synchronized (this) {
        // 0x8 is the bit for a full refresh; both masks in executeBindings (0xd and 0xe) contain
        // it, so the cast and crew views are both recomputed.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any set bit, including ones left by a change that arrived after the last pass, means a
      // pass is still due.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
}

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 22 is the viewModel variable id; any other id returns false to tell the caller this layout
    // has no such variable.
    if (22 == variableId) {
      setViewModel((com.norrivan.presentation.details.MediaViewModel) variable);
      return true;
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.norrivan.presentation.details.MediaViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x4 lies in both masks 0xd and 0xe, so a new view model refreshes cast and crew visibility
      // together.
      mDirtyFlags |= 0x4L;
    }
    // Lets listeners on this binding know the viewModel property changed.
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration; returning true tells the base class to
    // schedule a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelHasCrew((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelHasCast((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelHasCrew(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelHasCrew, int fieldId) {
    // fieldId 0 is the whole-value change an ObservableField reports on set; 0x1 lies only in mask
    // 0xd, so only the crew views are refreshed.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelHasCast(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelHasCast, int fieldId) {
    // 0x2 lies only in mask 0xe, so a change in hasCast refreshes only the cast views.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and clearing the flags in one locked step means a change that arrives during this
    // pass sets fresh bits for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        // Starts at 0, which equals View.VISIBLE, but a view is only updated when its mask is set,
        // and in that case this value has been recomputed.
        int viewModelHasCrewViewGONEViewVISIBLE = 0;
        int viewModelHasCastViewGONEViewVISIBLE = 0;
        MediaViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelHasCastGet = null;
        java.lang.Boolean viewModelHasCrewGet = null;
        ObservableField<java.lang.Boolean> viewModelHasCast = null;
        ObservableField<java.lang.Boolean> viewModelHasCrew = null;

        // 0xf covers the four input bits: hasCrew, hasCast, viewModel and full refresh.
        if ((dirtyFlags & 0xfL) != 0) {


                if ((dirtyFlags & 0xdL) != 0) {

                        // With a null view model the field stays null, updateRegistration drops
                        // any listener in slot 0, and safeUnbox turns the null into false, so the
                        // crew views become GONE.
                        if (viewModel != null) {
                            // read viewModel.hasCrew
                            viewModelHasCrew = viewModel.getHasCrew();
                        }
                        // Slot 0 now listens to the current hasCrew field, so a later set on it
                        // reaches onChangeViewModelHasCrew.
                        updateRegistration(0, viewModelHasCrew);


                        if (viewModelHasCrew != null) {
                            // read viewModel.hasCrew.get()
                            viewModelHasCrewGet = viewModelHasCrew.get();
                        }


                        boolean safeUnboxViewModelHasCrewGet = ViewDataBinding.safeUnbox(viewModelHasCrewGet);
                    if ((dirtyFlags & 0xdL) != 0) {
                        if (safeUnboxViewModelHasCrewGet) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                    }
                        // Example: hasCrew true gives View.VISIBLE; false or null gives View.GONE,
                        // which also frees the views' layout space.
                        viewModelHasCrewViewGONEViewVISIBLE = (safeUnboxViewModelHasCrewGet) ? (View.VISIBLE) : (View.GONE);
                }

                if ((dirtyFlags & 0xeL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.hasCast
                            viewModelHasCast = viewModel.getHasCast();
                        }
                        // Slot 1 tracks the current hasCast field in the same way as slot 0 tracks
                        // hasCrew.
                        updateRegistration(1, viewModelHasCast);


                        if (viewModelHasCast != null) {
                            // read viewModel.hasCast.get()
                            viewModelHasCastGet = viewModelHasCast.get();
                        }


                        boolean safeUnboxViewModelHasCastGet = ViewDataBinding.safeUnbox(viewModelHasCastGet);
                    if ((dirtyFlags & 0xeL) != 0) {
                        if (safeUnboxViewModelHasCastGet) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }
                        viewModelHasCastViewGONEViewVISIBLE = (safeUnboxViewModelHasCastGet) ? (View.VISIBLE) : (View.GONE);
                }
        }
        // Example: if only 0x1 is set (hasCrew changed), 0x1 & 0xe is 0, so the cast views keep
        // their visibility and only the crew views below are updated.
        if ((dirtyFlags & 0xeL) != 0) {

            this.castHeader.setVisibility(viewModelHasCastViewGONEViewVISIBLE);
            this.castList.setVisibility(viewModelHasCastViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The view named header follows hasCrew, not hasCast, so it appears and disappears
            // with the crew list.
            this.crewList.setVisibility(viewModelHasCrewViewGONEViewVISIBLE);
            this.header.setVisibility(viewModelHasCrewViewGONEViewVISIBLE);
        }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.hasCrew
      flag 1 (0x2L): viewModel.hasCast
      flag 2 (0x4L): viewModel
      flag 3 (0x8L): null
      flag 4 (0x10L): viewModelHasCrew ? View.VISIBLE : View.GONE
      flag 5 (0x20L): viewModelHasCrew ? View.VISIBLE : View.GONE
      flag 6 (0x40L): viewModelHasCast ? View.VISIBLE : View.GONE
      flag 7 (0x80L): viewModelHasCast ? View.VISIBLE : View.GONE
    flag mapping end*/
}
