/*
 * Holds the ProgressBar of the progress_circle layout and two nullable Boolean values that drive
 * the overlay: whether it shows and whether its background is see-through. All the static inflate
 * and bind helpers go to ViewDataBinding with R.layout.progress_circle, and the shorter forms use
 * DataBindingUtil's default component. Setters are abstract so that the subclass can mark the
 * change and schedule a rebind; the getters return the stored field, which may be null.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class ProgressCircleBinding extends ViewDataBinding {
  /**
   * The only view exposed here; the root layout that is shown, hidden and recoloured is kept
   * private in the subclass.
   */
  @NonNull
  public final ProgressBar progressCircleProgressBar;

  /**
   * Null counts as hidden once bound, because it unboxes to false.
   */
  @Bindable
  protected Boolean mIsVisible;

  /**
   * Null counts as the opaque background, because it unboxes to false.
   */
  @Bindable
  protected Boolean mIsTransparent;

  protected ProgressCircleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressCircleProgressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressCircleProgressBar = progressCircleProgressBar;
  }

  public abstract void setIsVisible(@Nullable Boolean isVisible);

  @Nullable
  public Boolean getIsVisible() {
    return mIsVisible;
  }

  public abstract void setIsTransparent(@Nullable Boolean isTransparent);

  @Nullable
  public Boolean getIsTransparent() {
    return mIsTransparent;
  }

  @NonNull
  public static ProgressCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgressCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgressCircleBinding>inflateInternal(inflater, R.layout.progress_circle, root, attachToRoot, component);
  }

  @NonNull
  public static ProgressCircleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgressCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates the view detached from any parent, for callers that add it themselves.
    return ViewDataBinding.<ProgressCircleBinding>inflateInternal(inflater, R.layout.progress_circle, null, false, component);
  }

  @NonNull
  public static ProgressCircleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgressCircleBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing progress_circle view; the cast assumes the view came from that layout.
    return (ProgressCircleBinding)bind(component, view, R.layout.progress_circle);
  }
}
