/*
 * Concrete binding for the FAQ article layout: it writes the view model's title into two text
 * views and its description into a third. It also switches visibility between the title view
 * mboundView1 and the LinearLayout mboundView2 from the view model's isExpanded value. Setters and
 * field-change callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * snapshots and clears those bits and updates just the views whose inputs changed. Bit 0x1 marks
 * an isExpanded change, 0x2 a new view model and 0x4 a full invalidation.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FaqArticleBindingImpl extends FaqArticleBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both are null because nothing is included and no views are mapped by plain id, so
        // mapBindings receives no extra lookup tables.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public FaqArticleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: index 0 is the root LinearLayout, 1 and 3 the title text views, 2 the inner
        // LinearLayout and 4 the description text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FaqArticleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable slot, index 0, which updateRegistration and onFieldChange use for
        // the isExpanded field.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[4]
            );
        // Clears each mapped view's tag; setRootTag then records this binding on root.
        this.faqArticleDescription.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // The field initializer's all-ones value is replaced here by the full-invalidation bit, so
        // the first executeBindings pass fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x4 matches both the 0x6 and 0x7 masks in
                // executeBindings, forcing text and visibility updates.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True whenever any dirty bit is set, including right after construction until the
            // first binding pass runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 12 is accepted, the same id setViewModel passes to
        // notifyPropertyChanged; any other id returns false to tell the caller the value was not
        // applied.
        if (12 == variableId) {
            setViewModel((com.norrivan.presentation.faq.ArticleViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norrivan.presentation.faq.ArticleViewModel ViewModel) {
        // The field is written before the dirty bit is set and before requestRebind, so the next
        // executeBindings pass reads the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only observed slot; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsExpanded((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsExpanded(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsExpanded, int fieldId) {
        // Only a fieldId of 0 marks the binding dirty and returns true; changes reported under
        // other ids are ignored.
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
        // Snapshots and clears the bits under the lock, so a setter that runs during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded = false;
        java.lang.CharSequence viewModelDescription = null;
        java.lang.String viewModelTitle = null;
        com.norrivan.presentation.faq.ArticleViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsExpanded = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded1 = false;
        int androidxDatabindingViewDataBindingMboundView1AndroidViewViewGONEOfAndroidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded1 = 0;
        int androidxDatabindingViewDataBindingMboundView2AndroidViewViewGONEOfAndroidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded = 0;

        // 0x7 covers all three bits, so any change recomputes visibility; with flags of 0x1 alone,
        // only the visibility work runs, because the text reads below need a bit from 0x6.
        if ((dirtyFlags & 0x7L) != 0) {



                    // read viewModel != null
                    androidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded1 = (viewModel) != (null);
                if (androidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded1) {
                    // read viewModel.isExpanded(): a plain Boolean in this version's ArticleViewModel,
                    // so it is wrapped in a field of its own
                    viewModelIsExpanded = new androidx.databinding.ObservableField<>(viewModel.isExpanded());
                }
            updateRegistration(0, viewModelIsExpanded);


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isExpanded())
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsExpanded != null ? viewModelIsExpanded.get() : null);
            if((dirtyFlags & 0x7L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isExpanded()) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingMboundView1AndroidViewViewGONEOfAndroidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded1 = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isExpanded()) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingMboundView2AndroidViewViewGONEOfAndroidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // Title and description are read only for a new model or a full invalidation; an
            // isExpanded change alone leaves the texts untouched.
            if ((dirtyFlags & 0x6L) != 0) {
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                }
            }
        }
        // The same title goes to mboundView1 and mboundView3, so both show identical text; a null
        // model leaves all three values null, which clears the texts.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.faqArticleDescription, viewModelDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelTitle);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The two visibilities are always opposite: expanded true gives mboundView1 GONE and
            // mboundView2 VISIBLE, false the reverse. safeUnbox turns a missing field or null
            // value into false, so a null view model shows mboundView1 and hides mboundView2.
            this.mboundView1.setVisibility(androidxDatabindingViewDataBindingMboundView1AndroidViewViewGONEOfAndroidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded1);
            this.mboundView2.setVisibility(androidxDatabindingViewDataBindingMboundView2AndroidViewViewGONEOfAndroidxDatabindingViewDataBindingSafeUnboxViewModelIsExpanded);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
