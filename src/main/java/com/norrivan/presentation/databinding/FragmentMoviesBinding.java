/*
 * Declares typed handles to the movies list layout's views and a slot for its view model, plus
 * static factories that inflate or bind R.layout.fragment_movies. The overloads without a
 * component argument pass DataBindingUtil's default component to the deprecated ones, which cast
 * whatever the library returns for this layout. Concrete subclasses supply setViewModel and the
 * rebinding.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.movies.MoviesContract;
import com.facebook.shimmer.ShimmerFrameLayout;

public abstract class FragmentMoviesBinding extends ViewDataBinding {

    /**
     * Each view handle is fixed in the constructor and is never reassigned.
     */
    @NonNull
    public final RecyclerView movies;
    @NonNull
    public final LinearLayout moviesLayout;
    @NonNull
    public final RecyclerView moviesSkeleton;
    @NonNull
    public final ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Returns null until setViewModel has stored a value.
     */
    @Nullable
    public MoviesContract.ViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(@Nullable MoviesContract.ViewModel viewModel);

    /**
     * _localFieldCount tells the base class how many observables a subclass may register; the
     * views come from the subclass's mapped bindings array.
     */
    protected FragmentMoviesBinding(@NonNull Object _bindingComponent, @NonNull View _root, int _localFieldCount
        , @NonNull RecyclerView movies
        , @NonNull LinearLayout moviesLayout
        , @NonNull RecyclerView moviesSkeleton
        , @NonNull ShimmerFrameLayout shimmerFrameLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.movies = movies;
        this.moviesLayout = moviesLayout;
        this.moviesSkeleton = moviesSkeleton;
        this.shimmerFrameLayout = shimmerFrameLayout;
    }
    @Bindable
    @Nullable
    protected MoviesContract.ViewModel mViewModel;

    @NonNull
    public static FragmentMoviesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMoviesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ((FragmentMoviesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_movies, root, attachToRoot, bindingComponent));
    }
    @NonNull
    public static FragmentMoviesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMoviesBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the returned root is not added to any
        // view group.
        return ((FragmentMoviesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_movies, null, false, bindingComponent));
    }
    @NonNull
    public static FragmentMoviesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMoviesBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of fragment_movies for the bind to succeed and the cast to
        // hold.
        return ((FragmentMoviesBinding)bind(bindingComponent, view, R.layout.fragment_movies));
    }
}
