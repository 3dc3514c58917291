/*
 * Base binding for the home_collection layout: it exposes a header text view, a RecyclerView for
 * the collection's items and a bindable HomeCollection. The static inflate and bind factories come
 * in pairs. The overloads without a component pass DataBindingUtil's default component to the
 * overloads that take one, which inflate or bind R.layout.home_collection and return this type.
 * Assigning the collection is left to the subclass through setCollection.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.home.HomeCollection;

public abstract class HomeCollectionBinding extends ViewDataBinding {
    @NonNull
    public final TextView header;
    @NonNull
    public final RecyclerView homeCollectionItems;
    /**
     * Read through getCollection and assigned by the subclass through setCollection.
     */
    @Bindable
    protected HomeCollection mCollection;

    protected HomeCollectionBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView header,
            RecyclerView homeCollectionItems) {
        super(_bindingComponent, _root, _localFieldCount);
        this.header = header;
        this.homeCollectionItems = homeCollectionItems;
    }

    @Nullable
    public HomeCollection getCollection() {
        return mCollection;
    }

    /**
     * Implementations store the collection and schedule a rebind so the header and item list can
     * reflect it.
     */
    public abstract void setCollection(@Nullable HomeCollection collection);

    @NonNull
    public static HomeCollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static HomeCollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the new view is added to root; with false, root only supplies
        // layout parameters.
        return ViewDataBinding.<HomeCollectionBinding>inflateInternal(inflater, R.layout.home_collection, root, attachToRoot, component);
    }

    @NonNull
    public static HomeCollectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static HomeCollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the view is inflated without being attached.
        return ViewDataBinding.<HomeCollectionBinding>inflateInternal(inflater, R.layout.home_collection, null, false, component);
    }

    @NonNull
    public static HomeCollectionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static HomeCollectionBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view that is already inflated against R.layout.home_collection and casts the
        // result to this type.
        return (HomeCollectionBinding)bind(component, view, R.layout.home_collection);
    }
}
