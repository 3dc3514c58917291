/*
 * Concrete binding for an FAQ group row: it writes the group view model's title into text1 and
 * shows one of two indicator images depending on isExpanded. Each setter records a dirty bit and
 * requests a rebind. executeBindings then snapshots and clears the bits and updates only the views
 * whose inputs changed. Bit 0x1 marks a new group view model, 0x2 a new isExpanded value and 0x4 a
 * full invalidation; no fields are observed individually.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FaqGroupBindingImpl extends FaqGroupBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FaqGroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: index 0 is the root LinearLayout, 1 is text1, 2 groupIndicator and 3
        // groupIndicator2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FaqGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable slots, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.groupIndicator.setTag(null);
        this.groupIndicator2.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.text1.setTag(null);
        setRootTag(root);
        // Replaces the field initializer's all-ones value with the full-invalidation bit, so the
        // first pass fills the title and both indicators.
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
        // Ids 2 and 3 match the ids the two setters pass to notifyPropertyChanged; any other id
        // returns false.
        if (2 == variableId) {
            setGroupViewModel((com.norrivan.presentation.faq.GroupViewModel) variable);
        }
        else if (3 == variableId) {
            setIsExpanded((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGroupViewModel(@Nullable com.norrivan.presentation.faq.GroupViewModel GroupViewModel) {
        // Stored before the dirty bit and the rebind request, so the next pass sees the new value.
        this.mGroupViewModel = GroupViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setIsExpanded(@Nullable java.lang.Boolean IsExpanded) {
        this.mIsExpanded = IsExpanded;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norrivan.presentation.faq.GroupViewModel groupViewModel = mGroupViewModel;
        java.lang.String groupViewModelTitle = null;
        java.lang.Boolean isExpanded = mIsExpanded;
        int androidxDatabindingViewDataBindingSafeUnboxIsExpandedMboundView0AndroidViewViewGONEIndexMboundView0AndroidViewViewVISIBLE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsExpanded = false;
        int androidxDatabindingViewDataBindingSafeUnboxIsExpandedMboundView0AndroidViewViewVISIBLEMboundView0AndroidViewViewGONE = 0;

        // 0x5 means a new view model or a full invalidation; setting only isExpanded (0x2) skips
        // this, so text1 keeps its current text.
        if ((dirtyFlags & 0x5L) != 0) {



                if (groupViewModel != null) {
                    // read groupViewModel.title
                    groupViewModelTitle = groupViewModel.getTitle();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // read androidx.databinding.ViewDataBinding.safeUnbox(isExpanded)
                androidxDatabindingViewDataBindingSafeUnboxIsExpanded = androidx.databinding.ViewDataBinding.safeUnbox(isExpanded);
            if((dirtyFlags & 0x6L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxIsExpanded) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(isExpanded) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxIsExpandedMboundView0AndroidViewViewVISIBLEMboundView0AndroidViewViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxIsExpanded) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(isExpanded) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingSafeUnboxIsExpandedMboundView0AndroidViewViewGONEIndexMboundView0AndroidViewViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxIsExpanded) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // A null group view model leaves groupViewModelTitle null, which clears text1.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text1, groupViewModelTitle);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Visibilities are always opposite: isExpanded true gives groupIndicator GONE and
            // groupIndicator2 VISIBLE, false the reverse. safeUnbox maps a null isExpanded to
            // false, so an unset flag shows groupIndicator.
            this.groupIndicator.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIsExpandedMboundView0AndroidViewViewGONEIndexMboundView0AndroidViewViewVISIBLE);
            this.groupIndicator2.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIsExpandedMboundView0AndroidViewViewVISIBLEMboundView0AndroidViewViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
