/*
 * Binds the layout's promotion banner: its text comes from the bound Series, and its visibility
 * comes from the view model's observable currentSeasonIsEmpty flag. Setting either variable, or a
 * change in that flag, ORs a bit into mDirtyFlags and requests a rebind. executeBindings then
 * takes the flags under the lock and recomputes only the banner properties those bits affect. The
 * episodes list, tab layout and episodes layout are only exposed as references, found by id.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.domain.Series;
import com.norrivan.presentation.R;
import com.norrivan.presentation.details.series.SeriesContract;
import com.google.android.material.tabs.TabLayout;

public class FragmentEpisodesBindingImpl extends FragmentEpisodesBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 2 to 4 are found by id; the root at 0 and the banner at 1 are found through their
    // binding tags.
    sViewsWithIds.put(R.id.episodes_layout, 2);
    sViewsWithIds.put(R.id.season_tab_layout, 3);
    sViewsWithIds.put(R.id.episodes, 4);
  }

  public FragmentEpisodesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 slots: the root scroll view, the banner and the three views listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FragmentEpisodesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 1 observable slot: slot 0 for currentSeasonIsEmpty.
    super(bindingComponent, root, 1
        , (RecyclerView) bindings[4]
        , (LinearLayout) bindings[2]
        , (NestedScrollView) bindings[0]
        , (TextView) bindings[1]
        , (TabLayout) bindings[3]
        );
    // Only the two views found through binding tags have markers to clear; the views found by id
    // are left alone.
    this.nestedScrollView.setTag(null);
    this.promotionBanner.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {

    synchronized (this) {
        // 0x8 lies in both masks 0xa and 0xd, so the first pass sets both the banner text and its
        // visibility.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
}

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 21 is the series id and 22 the viewModel id; any other id returns false.
    if (21 == variableId) {
      setSeries((com.norrivan.domain.Series) variable);
      return true;
    }
    else if (22 == variableId) {
      setViewModel((com.norrivan.presentation.details.series.SeriesContract.ViewModel) variable);
      return true;
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSeries(@Nullable com.norrivan.domain.Series Series) {
    this.mSeries = Series;
    synchronized(this) {
      // 0x2 lies only in mask 0xa, so a new series resets the banner text but not its visibility.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(21);
    super.requestRebind();
  }

  @Override
  public void setViewModel(@Nullable com.norrivan.presentation.details.series.SeriesContract.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x4 lies only in mask 0xd, so a new view model affects only the banner's visibility.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelCurrentSeasonIsEmpty((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelCurrentSeasonIsEmpty(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelCurrentSeasonIsEmpty, int fieldId) {
    // fieldId 0 is the whole-value change from ObservableField.set; 0x1 lies in mask 0xd, so only
    // visibility is recomputed.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and clearing the flags together means a change that arrives mid-pass is kept for
      // the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        int viewModelCurrentSeasonIsEmptyViewGONEViewVISIBLE = 0;
        // The fields are read into locals once, so the whole pass uses one Series and one view
        // model.
        Series series = mSeries;
        SeriesContract.ViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelCurrentSeasonIsEmptyGet = null;
        java.lang.String seriesPromotionalMessage = null;
        ObservableField<java.lang.Boolean> viewModelCurrentSeasonIsEmpty = null;

        if ((dirtyFlags & 0xaL) != 0) {

                // With a null series the message stays null, and that null is what the text
                // adapter receives.
                if (series != null) {
                    // read series.promotionalMessage
                    seriesPromotionalMessage = series.getPromotionalMessage();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.currentSeasonIsEmpty
                    viewModelCurrentSeasonIsEmpty = viewModel.getCurrentSeasonIsEmpty();
                }
                // Re-registers slot 0 on the current field, or drops the listener if the view
                // model or the field is null.
                updateRegistration(0, viewModelCurrentSeasonIsEmpty);


                if (viewModelCurrentSeasonIsEmpty != null) {
                    // read viewModel.currentSeasonIsEmpty.get()
                    viewModelCurrentSeasonIsEmptyGet = viewModelCurrentSeasonIsEmpty.get();
                }


                boolean safeUnboxViewModelCurrentSeasonIsEmptyGet = ViewDataBinding.safeUnbox(viewModelCurrentSeasonIsEmptyGet);
            if ((dirtyFlags & 0xdL) != 0) {
                if (safeUnboxViewModelCurrentSeasonIsEmptyGet) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // Example: a current season that is empty (true) shows the banner; false, or a
                // null field or view model, hides it with GONE.
                viewModelCurrentSeasonIsEmptyViewGONEViewVISIBLE = (safeUnboxViewModelCurrentSeasonIsEmptyGet) ? (View.VISIBLE) : (View.GONE);
        }
        // Example: after setSeries alone the flags are 0x2; 0x2 & 0xa is nonzero, so the text is
        // reset, while 0x2 & 0xd is 0, so the visibility is kept.
        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.promotionBanner, seriesPromotionalMessage);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.promotionBanner.setVisibility(viewModelCurrentSeasonIsEmptyViewGONEViewVISIBLE);
        }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.currentSeasonIsEmpty
      flag 1 (0x2L): series
      flag 2 (0x4L): viewModel
      flag 3 (0x8L): null
      flag 4 (0x10L): viewModelCurrentSeasonIsEmpty ? View.VISIBLE : View.GONE
      flag 5 (0x20L): viewModelCurrentSeasonIsEmpty ? View.VISIBLE : View.GONE
    flag mapping end*/
}
