/*
 * Concrete binding for the sw600dp variant of home_skeleton_item, which has six numbered item
 * placeholders and six title placeholders instead of an items row. It declares no variables, so
 * binding passes only clear mDirtyFlags. The constructor resolves the fifteen views once through
 * mapBindings and hands them to the abstract parent in its parameter order.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;

public class HomeSkeletonItemBindingSw600dpImpl extends HomeSkeletonItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout, 1);
        sViewsWithIds.put(R.id.title, 2);
        // Ids 3 to 14 alternate item and title for positions 1 to 6: item n goes to slot 2n+1 and
        // its title to 2n+2. For example, item 4 is slot 9 and title 4 is slot 10.
        sViewsWithIds.put(R.id.home_skeleton_item_1, 3);
        sViewsWithIds.put(R.id.home_skeleton_item_title_1, 4);
        sViewsWithIds.put(R.id.home_skeleton_item_2, 5);
        sViewsWithIds.put(R.id.home_skeleton_item_title_2, 6);
        sViewsWithIds.put(R.id.home_skeleton_item_3, 7);
        sViewsWithIds.put(R.id.home_skeleton_item_title_3, 8);
        sViewsWithIds.put(R.id.home_skeleton_item_4, 9);
        sViewsWithIds.put(R.id.home_skeleton_item_title_4, 10);
        sViewsWithIds.put(R.id.home_skeleton_item_5, 11);
        sViewsWithIds.put(R.id.home_skeleton_item_title_5, 12);
        sViewsWithIds.put(R.id.home_skeleton_item_6, 13);
        sViewsWithIds.put(R.id.home_skeleton_item_title_6, 14);
    }

    public HomeSkeletonItemBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is one more than the highest slot, 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private HomeSkeletonItemBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent wants all six items first, then all six titles. So the slots are passed as
        // 3,5,...,13 and then 4,6,...,14. items is null because this variant maps no such id.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[14]
            , null
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.facebook.shimmer.ShimmerFrameLayout) bindings[0]
            , (android.view.View) bindings[2]
            );
        // Clears the binding tag on the root shimmer container at slot 0.
        this.shimmerFrameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding uses.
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
        // The variable id and value are ignored, and true is returned for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the entire pass, since no expression writes to these views.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
