/*
 * Abstract binding for the horizontal_home_collection_item layout. It exposes the image, the title
 * and the root LinearLayout, plus a bindable HomeCollectionItem. The concrete subclass implements
 * setCollectionItem to store the item in mCollectionItem and schedule a rebind; getCollectionItem
 * returns that stored value. The overloads without a component pass DataBindingUtil's default
 * component to the deprecated overloads, which inflate or bind
 * R.layout.horizontal_home_collection_item.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.home.HomeCollectionItem;

public abstract class HorizontalHomeCollectionItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView itemImage;
    @NonNull
    public final TextView itemTitle;
    /**
     * Written by the subclass's setCollectionItem. It is null until an item is set.
     */
    @Bindable
    protected HomeCollectionItem mCollectionItem;
    @NonNull
    public final LinearLayout verticalHomeCollectionItemLayout;

    /**
     * The root view is passed in as verticalHomeCollectionItemLayout, in the same order as the
     * fields.
     */
    protected HorizontalHomeCollectionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView itemImage, TextView itemTitle, LinearLayout verticalHomeCollectionItemLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemImage = itemImage;
        this.itemTitle = itemTitle;
        this.verticalHomeCollectionItemLayout = verticalHomeCollectionItemLayout;
    }


    /**
     * The implementation must store the item, mark it dirty and request a rebind so the views
     * update.
     */
    public abstract void setCollectionItem(@Nullable com.norrivan.presentation.home.HomeCollectionItem CollectionItem);

    @Nullable
    public com.norrivan.presentation.home.HomeCollectionItem getCollectionItem() {
        return mCollectionItem;
    }

    @NonNull
    public static HorizontalHomeCollectionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static HorizontalHomeCollectionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates through the resource id. The concrete binding class comes from the layout
        // variant that is resolved.
        return ViewDataBinding.<HorizontalHomeCollectionItemBinding>inflateInternal(inflater, R.layout.horizontal_home_collection_item, root, attachToRoot, component);
    }
    @NonNull
    public static HorizontalHomeCollectionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static HorizontalHomeCollectionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The result is not attached to a parent; the caller adds it, for example from a
        // RecyclerView holder.
        return ViewDataBinding.<HorizontalHomeCollectionItemBinding>inflateInternal(inflater, R.layout.horizontal_home_collection_item, null, false, component);
    }
    public static HorizontalHomeCollectionItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static HorizontalHomeCollectionItemBinding bind(@NonNull View view, @Nullable Object component) {
        // view must have been inflated from horizontal_home_collection_item for the cast to hold.
        return (HorizontalHomeCollectionItemBinding)bind(component, view, R.layout.horizontal_home_collection_item);
    }
}
