/*
 * Declares the abstract binding for the episode image layout. Its header text, placeholder view,
 * poster image and progress bar are public final fields, alongside a bindable episode model. The
 * static inflate and bind methods pass this layout's id to the data binding library and cast the
 * result to this type.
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

public abstract class EpisodeItemImageBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.TextView header;

    @NonNull
    public final android.view.View placeholder;

    @NonNull
    public final android.widget.ImageView poster;

    @NonNull
    public final android.widget.ProgressBar progress;

    /**
     * Read through getEpisode; subclasses write it in setEpisode.
     */
    @Bindable
    protected EpisodeViewModel mEpisode;

    /**
     * View arguments must follow this parameter order, since each goes to the field of the same
     * name. _localFieldCount is how many observables the subclass watches.
     */
    protected EpisodeItemImageBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView header, android.view.View placeholder, android.widget.ImageView poster
        , android.widget.ProgressBar progress
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.header = header;
        this.placeholder = placeholder;
        this.poster = poster;
        this.progress = progress;
    }

    public abstract void setEpisode(@Nullable EpisodeViewModel Episode);

    @Nullable
    public EpisodeViewModel getEpisode() {
        return mEpisode;
    }

    @NonNull
    public static EpisodeItemImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the deprecated overloads take one explicitly.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static EpisodeItemImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout parameters.
        return (EpisodeItemImageBinding)inflateInternal(inflater, R.layout.episode_item_image, root, attachToRoot, component);
    }

    @NonNull
    public static EpisodeItemImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static EpisodeItemImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflated with no parent and not attached.
        return (EpisodeItemImageBinding)inflateInternal(inflater, R.layout.episode_item_image, null, false, component);
    }

    @NonNull
    public static EpisodeItemImageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static EpisodeItemImageBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view already inflated from this layout instead of inflating a new one.
        return (EpisodeItemImageBinding)bind(component, view, R.layout.episode_item_image);
    }
}
