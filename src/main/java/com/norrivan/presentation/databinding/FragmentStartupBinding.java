/*
 * Declares the typed handle for the fragment_startup layout. It holds a public final reference to
 * each bound view and to the included startup background binding, plus the bindable view model
 * field that the concrete subclass fills in. Callers get an instance from inflate, which builds a
 * new view tree from R.layout.fragment_startup, or from bind, which wraps a view tree that already
 * exists. Overloads without a component argument pass DataBindingUtil's default component.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.startup.StartupContract;

public abstract class FragmentStartupBinding extends ViewDataBinding {

    public final ImageView arrowRight;

    public final TextView browse;

    public final TextView login;

    public final ImageView logo;

    public final TextView marketingCopy;

    public final StartupBackgroundBinding startupBackground;

    public final TextView startupSubscriber;

    public final Button subscribeButton;

    public final ImageView toggleSoundButton;

    /**
     * Written only by the subclass's setViewModel. It is read by getViewModel and, in the
     * subclass, during each binding pass and at click time.
     */
    @Bindable
    protected StartupContract.ViewModel mViewModel;

    /**
     * Receives the views that the subclass casts out of its mapped bindings array.
     * _localFieldCount sets how many observed fields, such as flows or included bindings, the base
     * class tracks for this binding.
     */
    protected FragmentStartupBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView arrowRight, TextView browse, TextView login,
        ImageView logo, TextView marketingCopy,
        StartupBackgroundBinding startupBackground,
        TextView startupSubscriber, Button subscribeButton,
        ImageView toggleSoundButton) {
        // The base class must be set up before the view fields are stored, because it records the
        // root view and the local field slots.
        super(_bindingComponent, _root, _localFieldCount);
        this.arrowRight = arrowRight;
        this.browse = browse;
        this.login = login;
        this.logo = logo;
        this.marketingCopy = marketingCopy;
        this.startupBackground = startupBackground;
        this.startupSubscriber = startupSubscriber;
        this.subscribeButton = subscribeButton;
        this.toggleSoundButton = toggleSoundButton;
    }

    public abstract void setViewModel(StartupContract.ViewModel viewModel);

    public StartupContract.ViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Inflates with no parent and without attaching, through the component overload that passes a
     * null root and false.
     */
    public static FragmentStartupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With attachToRoot true the inflated tree is added to root. With false, root only supplies
     * layout params.
     */
    public static FragmentStartupBinding inflate(LayoutInflater inflater,
                                                 ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentStartupBinding inflate(LayoutInflater inflater,
                                                 ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<FragmentStartupBinding>inflateInternal(inflater, R.layout.fragment_startup, root, attachToRoot, component);
    }

    @Deprecated
    public static FragmentStartupBinding inflate(LayoutInflater inflater,
                                                 Object component) {
        return ViewDataBinding.<FragmentStartupBinding>inflateInternal(inflater, R.layout.fragment_startup, null, false, component);
    }

    /**
     * Wraps a tree that was already inflated from fragment_startup instead of inflating a new one.
     */
    public static com.norrivan.presentation.databinding.FragmentStartupBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static com.norrivan.presentation.databinding.FragmentStartupBinding bind(View view,
                                                                                Object component) {
        return (com.norrivan.presentation.databinding.FragmentStartupBinding)bind(component, view, R.layout.fragment_startup);
    }
}
