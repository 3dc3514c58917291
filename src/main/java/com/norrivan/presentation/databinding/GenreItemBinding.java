/*
 * Base binding for the genre_item layout: it exposes the layout's text view and a bindable
 * GenreItem, and offers static inflate and bind factories. The overloads without a component pass
 * DataBindingUtil's default component to the overloads that take one. Those call inflateInternal
 * or bind with R.layout.genre_item and return this type, and the subclass implements setGenre.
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

import com.norrivan.presentation.R;
import com.norrivan.presentation.genres.GenreItem;

public abstract class GenreItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView genresText;
    /**
     * Read through getGenre and assigned by the subclass's setGenre, which also marks the binding
     * dirty.
     */
    @Bindable
    protected GenreItem mGenre;

    protected GenreItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView genresText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.genresText = genresText;
    }

    @Nullable
    public GenreItem getGenre() {
        return mGenre;
    }

    /**
     * Implementations store the item and schedule a rebind so the text view shows its title.
     */
    public abstract void setGenre(@Nullable GenreItem genre);

    @NonNull
    public static GenreItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static GenreItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the inflated view is added to root or only uses it for
        // layout parameters.
        return ViewDataBinding.<GenreItemBinding>inflateInternal(inflater, R.layout.genre_item, root, attachToRoot, component);
    }

    @NonNull
    public static GenreItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static GenreItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the inflated view is not attached to any parent.
        return ViewDataBinding.<GenreItemBinding>inflateInternal(inflater, R.layout.genre_item, null, false, component);
    }

    @NonNull
    public static GenreItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static GenreItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view that is already inflated against R.layout.genre_item and casts the result
        // to this type.
        return (GenreItemBinding)bind(component, view, R.layout.genre_item);
    }
}
