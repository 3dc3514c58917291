/*
 * Keeps the movies list and its skeleton placeholder list in step with the view model's loading
 * flag. While loading, the skeleton shows and the real list is gone; otherwise the reverse.
 * Setting the view model or a change in its isLoading observable sets a dirty bit and schedules a
 * rebind. executeBindings then clears the bits under the lock, re-registers on the current
 * observable and applies both visibilities.
 */
package com.norrivan.presentation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.movies.MoviesContract;
import com.facebook.shimmer.ShimmerFrameLayout;

public class FragmentMoviesBindingImpl extends FragmentMoviesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the shimmer layout is found by id, in slot 3; it has no bound expression and this
        // binding never changes it.
        sViewsWithIds.put(R.id.shimmerFrameLayout, 3);
    }
    /**
     * Bits: 0x1 is an isLoading change, 0x2 a new view model and 0x4 a full refresh. The starting
     * -1 is replaced by invalidateAll in the constructor.
     */
    private  long mDirtyFlags = -1L;

    public FragmentMoviesBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the size of the bindings array, one slot for each mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentMoviesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the isLoading observable. Slot 2 is the real list, slot 0 the root
        // layout and slot 1 the skeleton list.
        super(bindingComponent, root, 1
            , (RecyclerView) bindings[2]
            , (LinearLayout) bindings[0]
            , (RecyclerView) bindings[1]
            , (ShimmerFrameLayout) bindings[3]
            );
        this.movies.setTag(null);
        this.moviesLayout.setTag(null);
        this.moviesSkeleton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 is enough, because it sits inside the 0x7 mask that gates all the
                // work.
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
        // Any variable id other than 22 returns false, since this layout declares only the view
        // model.
        if (22 == variableId) {
            setViewModel((MoviesContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MoviesContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // A new view model sets 0x2, which makes the next pass re-register on its isLoading
            // observable.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(ObservableField<Boolean> ViewModelIsLoading, int fieldId) {
        // Only the whole-value change (fieldId 0) an ObservableField sends on set marks the
        // binding dirty.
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
            // Takes and clears the bits in one locked step, so a change during the update is kept
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<Boolean> viewModelIsLoading = null;
        int viewModelIsLoadingViewVISIBLEViewGONE = 0;
        int viewModelIsLoadingViewGONEViewVISIBLE = 0;
        MoviesContract.ViewModel viewModel = mViewModel;

        // All three bits lead to the same work, since there is only one observable to read.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelIsLoading = viewModel.isLoading();
                }
                updateRegistration(0, viewModelIsLoading);
                // A missing view model, field or value counts as not loading, so the real list
                // shows and the skeleton hides.
                boolean loading = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.get() : null);

                if((dirtyFlags & 0x7L) != 0) {
                    if(loading) {
                            dirtyFlags |= 0x10L | 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x8L | 0x20L;
                    }
                }
                // Example: with loading true, the skeleton becomes VISIBLE and the movies list
                // GONE; with false, the two values swap.
                viewModelIsLoadingViewVISIBLEViewGONE = loading ? View.VISIBLE : View.GONE;
                viewModelIsLoadingViewGONEViewVISIBLE = loading ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.movies.setVisibility(viewModelIsLoadingViewGONEViewVISIBLE);
            this.moviesSkeleton.setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
        }
    }
}
