/*
 * Binds a movie details layout to a DetailsContract.ViewModel. The poster image follows the view
 * model's imageUrl, and an included skeleton layout and the content container swap visibility as
 * isDetailsLoading changes. Setters and observable-field callbacks only set bits in mDirtyFlags
 * and request a rebind; executeBindings later takes and clears those bits and applies just the
 * affected updates. The included skeleton binding is kept in step with this one: invalidation,
 * pending-binding checks, lifecycle owner and binding execution are all passed on to it.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

public class FragmentMovieDetailsBindingImpl extends FragmentMovieDetailsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six view slots are mapped; the root in slot 0 includes the skeleton layout, whose
        // binding lands in slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"movie_details_skeleton"},
            new int[] {3},
            new int[] {com.norrivan.presentation.R.layout.movie_details_skeleton});
        // Views that carry ids but no bound expressions get fixed slots: the tab layout at 4 and
        // the view pager at 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.norrivan.presentation.R.id.movie_details_tab_layout, 4);
        sViewsWithIds.put(com.norrivan.presentation.R.id.movie_details_view_pager, 5);
    }
    @NonNull
    private final com.norrivan.presentation.databinding.MovieDetailsSkeletonBinding mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView01;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;

    public FragmentMovieDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree and fills a six-element array using the slot indices set
        // up in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentMovieDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable fields this binding can watch: imageUrl under local id 0
        // and isDetailsLoading under local id 1.
        super(bindingComponent, root, 2
            , (com.google.android.material.tabs.TabLayout) bindings[4]
            , (androidx.viewpager2.widget.ViewPager2) bindings[5]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (com.norrivan.presentation.databinding.MovieDetailsSkeletonBinding) bindings[3];
        // Links the skeleton binding to this one as its parent.
        setContainedBinding(this.mboundView0);
        this.mboundView01 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView01.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.poster.setTag(null);
        setRootTag(root);
        // Forces a first full bind; until then mDirtyFlags holds its all-ones initial value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0x8 alone is enough, because it lies in both the
                // 0xd image mask and the 0xe loading mask used in executeBindings.
                mDirtyFlags = 0x8L;
        }
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included skeleton also counts, so this can report true even when
        // this binding's own flags are clear.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 22, the view model, is accepted; any other id changes nothing and
        // returns false.
        if (22 == variableId) {
            setViewModel((com.norrivan.presentation.details.DetailsContract.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.details.DetailsContract.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 falls in both masks, so a new view model re-reads both imageUrl and
            // isDetailsLoading and moves the observer registrations onto its fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the skeleton binding uses the same lifecycle owner.
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the index given to updateRegistration in executeBindings; returning
        // false means no rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelImageUrl((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsDetailsLoading((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelImageUrl(androidx.databinding.ObservableField<java.lang.String> ViewModelImageUrl, int fieldId) {
        // Only field id 0, a change to the whole field, marks image bit 0x1; any other id is
        // ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsDetailsLoading(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsDetailsLoading, int fieldId) {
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
        synchronized(this) {
            // Taking and clearing the flags under the lock means a change that arrives while
            // bindings run sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelIsDetailsLoadingGet = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsDetailsLoading = null;
        java.lang.String imageUrlValue = null;
        com.norrivan.presentation.details.DetailsContract.ViewModel viewModel = mViewModel;
        java.lang.String viewModelImageUrlGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelImageUrl = null;
        boolean safeUnboxNotViewModelIsDetailsLoading = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsDetailsLoading = false;

        if ((dirtyFlags & 0xfL) != 0) {


            // Image branch: runs when bit 0x1, 0x4 or 0x8 is set.
            if ((dirtyFlags & 0xdL) != 0) {

                    // read viewModel != null
                    boolean viewModelJavaLangObjectNull = false;
                    // read viewModel
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // read viewModel.imageUrl
                    viewModelImageUrl = viewModel.getImageUrl();
                }
                // Registering even when viewModelImageUrl is null drops any listener left on a
                // previous view model's field.
                updateRegistration(0, viewModelImageUrl);


                if (viewModelImageUrl != null) {
                    // read viewModel.imageUrl.get()
                    viewModelImageUrlGet = viewModelImageUrl.get();
                }
                    imageUrlValue = viewModelImageUrlGet;
            }
            // Loading branch: runs when bit 0x2, 0x4 or 0x8 is set.
            if ((dirtyFlags & 0xeL) != 0) {

                    // read viewModel != null
                    boolean viewModelJavaLangObjectNull_1 = false;
                    // read viewModel
                    viewModelJavaLangObjectNull_1 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull_1) {


                    // read viewModel.isDetailsLoading
                    viewModelIsDetailsLoading = viewModel.isDetailsLoading();
                }
                updateRegistration(1, viewModelIsDetailsLoading);


                // safeUnbox turns a null Boolean into false, so with no view model or an empty
                // field the skeleton gets false and the content gets true.
                if (viewModelIsDetailsLoading != null) {
                    // read viewModel.isDetailsLoading.get()
                    viewModelIsDetailsLoadingGet = viewModelIsDetailsLoading.get();
                }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsDetailsLoading)
                    androidxDatabindingViewDataBindingSafeUnboxViewModelIsDetailsLoading = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsDetailsLoadingGet);
                    // read !(androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsDetailsLoading))
                    safeUnboxNotViewModelIsDetailsLoading = androidx.databinding.ViewDataBinding.safeUnbox(!(androidxDatabindingViewDataBindingSafeUnboxViewModelIsDetailsLoading));
            }
        }
        // batch finished
        if ((dirtyFlags & 0xeL) != 0) {

            // Example: if isDetailsLoading holds true, the skeleton root gets true and the content
            // container gets false; the two calls sit in the same branch, so the values they
            // receive are always opposite.
            com.norrivan.presentation.core.binding.VisibilityBindingKt.setVisibility(this.mboundView0.getRoot(), androidxDatabindingViewDataBindingSafeUnboxViewModelIsDetailsLoading);
            com.norrivan.presentation.core.binding.VisibilityBindingKt.setVisibility(this.mboundView1, safeUnboxNotViewModelIsDetailsLoading);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // imageUrlValue is null when there is no view model, no imageUrl field or no URL in
            // it; loadImage receives it unchanged.
            com.norrivan.presentation.core.binding.ImageBindingKt.loadImage(this.poster, imageUrlValue);
        }
        // Runs the skeleton's own pending bindings after this binding's updates.
        executeBindingsOn(mboundView0);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.imageUrl
        flag 1 (0x2L): viewModel.isDetailsLoading
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
