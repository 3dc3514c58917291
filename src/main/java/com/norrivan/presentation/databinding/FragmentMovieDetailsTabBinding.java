/*
 * Declares the binding type for the movie details tab layout. It holds final references to the
 * tab's buttons, scroll view, dividers, text views, queue button frame and placeholder, plus the
 * bindable view model that a subclass pushes into those views. Static inflate and bind methods
 * obtain an instance from the fragment_movie_details_tab layout, either by inflating it or by
 * wrapping an already inflated view. The overloads without a component pass DataBindingUtil's
 * default component to the deprecated ones.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.details.DetailsContract;

/**
 * Subclasses supply setViewModel and the actual binding logic; this class only stores view
 * references and the current view model.
 */
public abstract class FragmentMovieDetailsTabBinding extends ViewDataBinding {
    public final Button buttonDownload;

    public final Button buttonPlay;

    public final Button buttonTrailer;

    public final NestedScrollView detailsScrollView;

    public final View dividerBottom;

    public final View dividerDetails;

    public final View dividerTop;

    public final TextView duration;

    public final View placeholder;

    public final FrameLayout queueButtons;

    public final TextView rating;

    public final TextView synopsis;

    public final TextView title;

    public final TextView year;

    /**
     * Set by the subclass's setViewModel and read back through getViewModel; marked bindable so
     * property-change notifications can refer to it.
     */
    @Bindable
    protected DetailsContract.ViewModel mViewModel;

    /**
     * _localFieldCount tells the base class how many observable fields the subclass can register;
     * every view argument is stored unchanged in its matching field.
     */
    protected FragmentMovieDetailsTabBinding(Object _bindingComponent, View _root,
            int _localFieldCount, Button buttonDownload, Button buttonPlay, Button buttonTrailer,
            NestedScrollView detailsScrollView, View dividerBottom, View dividerDetails,
            View dividerTop, TextView duration, View placeholder, FrameLayout queueButtons,
            TextView rating, TextView synopsis, TextView title, TextView year) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonDownload = buttonDownload;
        this.buttonPlay = buttonPlay;
        this.buttonTrailer = buttonTrailer;
        this.detailsScrollView = detailsScrollView;
        this.dividerBottom = dividerBottom;
        this.dividerDetails = dividerDetails;
        this.dividerTop = dividerTop;
        this.duration = duration;
        this.placeholder = placeholder;
        this.queueButtons = queueButtons;
        this.rating = rating;
        this.synopsis = synopsis;
        this.title = title;
        this.year = year;
    }

    /**
     * No default body: the concrete binding decides how setting the model leads to view updates.
     */
    public abstract void setViewModel(DetailsContract.ViewModel viewModel);

    public DetailsContract.ViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentMovieDetailsTabBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // When root is non-null and attachToRoot is true the inflated layout is added to root;
        // with a null root LayoutInflater ignores attachToRoot.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentMovieDetailsTabBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentMovieDetailsTabBinding>inflateInternal(inflater, R.layout.fragment_movie_details_tab, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentMovieDetailsTabBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentMovieDetailsTabBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must place the returned
        // root view itself.
        return ViewDataBinding.<FragmentMovieDetailsTabBinding>inflateInternal(inflater, R.layout.fragment_movie_details_tab, null, false, component);
    }

    public static FragmentMovieDetailsTabBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentMovieDetailsTabBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells the base bind which binding class to create for view, and the result
        // is cast to this type, so view should be the root of a fragment_movie_details_tab layout.
        return (FragmentMovieDetailsTabBinding)bind(component, view, R.layout.fragment_movie_details_tab);
    }
}
