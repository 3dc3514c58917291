/*
 * Declares the abstract binding for the episode details layout. Its views are public final fields
 * set once by the constructor, and the episode model sits in a bindable field that subclasses fill
 * through setEpisode. The static inflate and bind methods hand the layout id to the data binding
 * library, which builds the concrete subclass and returns it cast to this type.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.details.series.EpisodeViewModel;

public abstract class EpisodeItemDetailsBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.Button buttonDownload;

    @NonNull
    public final android.widget.Button buttonPlay;

    @NonNull
    public final android.view.View dividerBottom;

    @NonNull
    public final android.view.View dividerDetails;

    @NonNull
    public final android.view.View dividerTop;

    @NonNull
    public final android.widget.TextView duration;

    @NonNull
    public final android.widget.TextView rating;

    @NonNull
    public final android.widget.TextView releaseYear;

    @NonNull
    public final android.widget.TextView synopsis;

    @NonNull
    public final android.widget.TextView title;

    /**
     * Read by getEpisode and written by each subclass's setEpisode; it stays null until an episode
     * is set.
     */
    @Bindable
    protected EpisodeViewModel mEpisode;

    /**
     * _localFieldCount is the number of observables the subclass watches. The view arguments must
     * arrive in this parameter order, because each one is assigned to the field of the same name.
     */
    protected EpisodeItemDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button buttonDownload, android.widget.Button buttonPlay
        , android.view.View dividerBottom, android.view.View dividerDetails, android.view.View dividerTop
        , android.widget.TextView duration, android.widget.TextView rating
        , android.widget.TextView releaseYear, android.widget.TextView synopsis, android.widget.TextView title
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonDownload = buttonDownload;
        this.buttonPlay = buttonPlay;
        this.dividerBottom = dividerBottom;
        this.dividerDetails = dividerDetails;
        this.dividerTop = dividerTop;
        this.duration = duration;
        this.rating = rating;
        this.releaseYear = releaseYear;
        this.synopsis = synopsis;
        this.title = title;
    }

    /**
     * Each subclass decides whether setting the model also schedules a rebind.
     */
    public abstract void setEpisode(@Nullable EpisodeViewModel Episode);

    @Nullable
    public EpisodeViewModel getEpisode() {
        return mEpisode;
    }

    @NonNull
    public static EpisodeItemDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the library's default binding component; the deprecated overloads below accept an
        // explicit one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static EpisodeItemDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout parameters and the inflated view
        // is not added to it.
        return (EpisodeItemDetailsBinding)inflateInternal(inflater, R.layout.episode_item_details, root, attachToRoot, component);
    }

    @NonNull
    public static EpisodeItemDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static EpisodeItemDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent and no attach, the returned root has no parent layout parameters until it
        // is added somewhere.
        return (EpisodeItemDetailsBinding)inflateInternal(inflater, R.layout.episode_item_details, null, false, component);
    }

    @NonNull
    public static EpisodeItemDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static EpisodeItemDetailsBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view already inflated from this layout instead of inflating a new one.
        return (EpisodeItemDetailsBinding)bind(component, view, R.layout.episode_item_details);
    }
}
