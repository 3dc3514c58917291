/*
 * Abstract binding for the fragment_web_view layout. It holds the layout's progress circle, web
 * view and container, plus a bindable shouldAddTopPadding flag whose setter is left to a concrete
 * binding. Every static inflate and bind factory ends in ViewDataBinding with
 * R.layout.fragment_web_view, and uses DataBindingUtil's default component when none is given.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class FragmentWebViewBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressCircle;

  @NonNull
  public final WebView webView;

  @NonNull
  public final LinearLayout webViewLayout;

  /**
   * Boxed Boolean, so it can be null until a value is set; getShouldAddTopPadding returns it as it
   * is, null included.
   */
  @Bindable
  protected Boolean mShouldAddTopPadding;

  /**
   * _localFieldCount is the number of observable slots the concrete binding tracks; the three
   * views come from its mapped view array.
   */
  protected FragmentWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressCircle, WebView webView, LinearLayout webViewLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressCircle = progressCircle;
    this.webView = webView;
    this.webViewLayout = webViewLayout;
  }

  public abstract void setShouldAddTopPadding(@Nullable Boolean shouldAddTopPadding);

  @Nullable
  public Boolean getShouldAddTopPadding() {
    return mShouldAddTopPadding;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's app-wide default component into the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // attachToRoot follows LayoutInflater rules: when true, the inflated view is added to root.
    return ViewDataBinding.<FragmentWebViewBinding>inflateInternal(inflater, R.layout.fragment_web_view, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent view and does not attach the result.
    return ViewDataBinding.<FragmentWebViewBinding>inflateInternal(inflater, R.layout.fragment_web_view, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebViewBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Wraps a view that was already inflated, looked up by layout id, instead of inflating a new
    // one.
    return (FragmentWebViewBinding)bind(bindingComponent, view, R.layout.fragment_web_view);
  }
}
