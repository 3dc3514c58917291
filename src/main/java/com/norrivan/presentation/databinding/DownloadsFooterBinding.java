/*
 * Gives typed access to the inflated downloads_footer layout by holding its remove-all Button and
 * the footer's view model, whose setter a subclass supplies. Each inflate or bind overload without
 * a component passes DataBindingUtil's default component on to its deprecated twin. The twin calls
 * ViewDataBinding.inflateInternal or bind with R.layout.downloads_footer.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.myList.download.DownloadContract;

public abstract class DownloadsFooterBinding extends ViewDataBinding {
  @NonNull
  public final Button removeAllButton;

  /**
   * Read back by getViewModel and written by the subclass setter, which also marks the binding for
   * rebinding.
   */
  @Bindable
  protected DownloadContract.ViewModel mViewModel;

  /**
   * The counts go unchanged to ViewDataBinding, and the Button is stored as the public
   * removeAllButton.
   */
  protected DownloadsFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button removeAllButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.removeAllButton = removeAllButton;
  }

  public abstract void setViewModel(@Nullable DownloadContract.ViewModel viewModel);

  @Nullable
  public DownloadContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static DownloadsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DownloadsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DownloadsFooterBinding>inflateInternal(inflater, R.layout.downloads_footer, root, attachToRoot, component);
  }

  @NonNull
  public static DownloadsFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DownloadsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The root is null and attachToRoot is false, so the returned view is not added to any parent
    // and the caller must place it.
    return ViewDataBinding.<DownloadsFooterBinding>inflateInternal(inflater, R.layout.downloads_footer, null, false, component);
  }

  public static DownloadsFooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DownloadsFooterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view was inflated from downloads_footer, since the binding is looked
    // up by that layout id.
    return (DownloadsFooterBinding)bind(component, view, R.layout.downloads_footer);
  }
}
