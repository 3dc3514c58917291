/*
 * Holds typed references to the views of the activity_startup layout: a title text inside its
 * container, a toolbar and a view switcher. It also provides static factories that inflate that
 * layout or bind a view already inflated from it. No bindable variable is declared, so callers set
 * these views directly. The overloads without a component pass the library default component to
 * the overloads that name the layout id.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class ActivityStartupBinding extends ViewDataBinding {
  @NonNull
  public final TextView startupItemTitle;

  @NonNull
  public final RelativeLayout startupItemTitleContainer;

  @NonNull
  public final Toolbar startupToolbar;

  @NonNull
  public final ViewSwitcher startupViewSwitcher;

  /**
   * _localFieldCount goes to the base class as the number of observed fields this binding tracks.
   */
  protected ActivityStartupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView startupItemTitle, RelativeLayout startupItemTitleContainer, Toolbar startupToolbar,
      ViewSwitcher startupViewSwitcher) {
    super(_bindingComponent, _root, _localFieldCount);
    this.startupItemTitle = startupItemTitle;
    this.startupItemTitleContainer = startupItemTitleContainer;
    this.startupToolbar = startupToolbar;
    this.startupViewSwitcher = startupViewSwitcher;
  }

  @NonNull
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only lends its
    // layout parameters.
    return ViewDataBinding.<ActivityStartupBinding>inflateInternal(inflater, R.layout.activity_startup, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the caller must add the returned root view to a hierarchy.
    return ViewDataBinding.<ActivityStartupBinding>inflateInternal(inflater, R.layout.activity_startup, null, false, component);
  }

  public static ActivityStartupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityStartupBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_startup.
    return (ActivityStartupBinding)bind(component, view, R.layout.activity_startup);
  }
}
