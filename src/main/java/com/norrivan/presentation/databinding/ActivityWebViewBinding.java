/*
 * Abstract binding for the activity_web_view layout, holding final references to its toolbar,
 * progress bar and WebView; it declares no variables, so there is no view model to set. The static
 * inflate and bind factories pass the activity_web_view id to ViewDataBinding and cast the result,
 * which holds because DataBinderMapperImpl builds ActivityWebViewBindingImpl for that layout's
 * tag.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class ActivityWebViewBinding extends ViewDataBinding {
    public final Toolbar collectionToolbar;
    public final ProgressBar progressCircle;
    public final WebView webView;

    protected ActivityWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar collectionToolbar, ProgressBar progressCircle, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.collectionToolbar = collectionToolbar;
        this.progressCircle = progressCircle;
        this.webView = webView;
    }

    public static ActivityWebViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityWebViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (ActivityWebViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_web_view, root, attachToRoot, component);
    }

    public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityWebViewBinding inflate(LayoutInflater inflater, Object component) {
        // Inflated with no parent and not attached; the caller places getRoot() in its own view
        // tree.
        return (ActivityWebViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_web_view, null, false, component);
    }

    public static ActivityWebViewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityWebViewBinding bind(View view, Object component) {
        // A view whose root tag is not 'layout/activity_web_view_0' makes the mapper throw instead
        // of returning a binding.
        return (ActivityWebViewBinding) bind(component, view, R.layout.activity_web_view);
    }
}
