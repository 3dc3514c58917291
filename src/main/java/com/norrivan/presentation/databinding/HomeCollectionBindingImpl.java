/*
 * Binds a HomeCollection to a layout made of a FrameLayout root, an inner ConstraintLayout, a
 * header TextView and a RecyclerView. setCollection stores the value, sets bit 0x1 in mDirtyFlags
 * and requests a rebind. invalidateAll sets bit 0x2, so the first pass runs even before any
 * collection is set. executeBindings reads and clears the flags under the object lock, writes the
 * title into the header, and sets the inner ConstraintLayout to GONE when the item list is empty.
 * The RecyclerView is only exposed to callers; nothing here fills it.
 */
package com.norrivan.presentation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrivan.presentation.R;
import com.norrivan.presentation.home.HomeCollection;

public class HomeCollectionBindingImpl extends HomeCollectionBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The RecyclerView is found by id and placed in slot 3 of the bindings array that
        // mapBindings fills. This matches the bindings[3] cast in the private constructor.
        sViewsWithIds.put(R.id.home_collection_items, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public HomeCollectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the size of the bindings array and must exceed the highest slot used, here 3.
        // Otherwise bindings[3] would be out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private HomeCollectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            );
        // Clears the tag that mapBindings used to locate each bound view, freeing the view's tag.
        this.header.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Forces one full pass with bit 0x2. With no collection set, the header gets null text and
        // mboundView1 stays VISIBLE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Id 2 is the collection variable, the same id passed to notifyPropertyChanged below. Any
        // other id leaves the binding unchanged and returns false.
        if (2 == variableId) {
            setCollection((HomeCollection) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCollection(@Nullable HomeCollection Collection) {
        this.mCollection = Collection;
        synchronized(this) {
            // OR keeps any other pending bits. The lock pairs with the read-and-clear in
            // executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and zeroes the flags in one locked step. A setCollection that runs after this
        // sets bit 0x1 again and triggers another pass, so no change is lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norrivan.presentation.home.HomeCollection collection = mCollection;
        java.lang.String collectionTitle = null;
        java.util.List<com.norrivan.presentation.home.HomeCollectionItem> collectionItems = null;
        int collectionItemsIsEmptyViewGONEViewVISIBLE = 0;
        boolean collectionItemsIsEmpty = false;

        // Mask 0x3 covers both a new collection (0x1) and a full invalidation (0x2).
        if ((dirtyFlags & 0x3L) != 0) {



                // read collection
                collectionTitle = ((collection != null) ? collection.getTitle() : null);
                collectionItems = ((collection != null) ? collection.getItems() : null);


                // read collection.items.isEmpty()
                collectionItemsIsEmpty = (collectionItems != null) ? collectionItems.isEmpty() : false;
            if((dirtyFlags & 0x3L) != 0) {
                if(collectionItemsIsEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read collection.items.isEmpty() ? View.GONE : View.VISIBLE
                collectionItemsIsEmptyViewGONEViewVISIBLE = ((collectionItemsIsEmpty) ? (View.GONE) : (View.VISIBLE));
        }
        // Example: title "New" with an empty list shows "New" in the header and makes mboundView1
        // GONE. The same title with one item leaves it VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.header, collectionTitle);
            this.mboundView1.setVisibility(collectionItemsIsEmptyViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
