/*
 * Exposes the downloads list and the empty-state text of the download layout together with a
 * DownloadContract.ViewModel variable, and provides static factories that inflate that layout or
 * attach to an existing view. Each overload without a component supplies the default one and
 * delegates to an overload that takes one. Those overloads hand the layout resource to the data
 * binding library, which creates the concrete subclass. The view model lives in mViewModel and is
 * set through the abstract setViewModel.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivan.presentation.R;
import com.norrivan.presentation.myList.download.DownloadContract;

public abstract class FragmentDownloadBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView downloadsList;

  @NonNull
  public final TextView emptyStateText;

  @Bindable
  protected DownloadContract.ViewModel mViewModel;

  /**
   * _localFieldCount is 0 in FragmentDownloadBindingImpl, because this layout observes no fields.
   */
  protected FragmentDownloadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView downloadsList, TextView emptyStateText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadsList = downloadsList;
    this.emptyStateText = emptyStateText;
  }

  public abstract void setViewModel(@Nullable DownloadContract.ViewModel viewModel);

  @Nullable
  public DownloadContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_download; with attachToRoot false, root only supplies layout
    // parameters.
    return ViewDataBinding.<FragmentDownloadBinding>inflateInternal(inflater, R.layout.fragment_download, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

  @NonNull
  @Deprecated
  public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root gets no layout parameters from a
    // container.
    return ViewDataBinding.<FragmentDownloadBinding>inflateInternal(inflater, R.layout.fragment_download, null, false, component);
  }

  public static FragmentDownloadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDownloadBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a general ViewDataBinding for the layout
    // id.
    return (FragmentDownloadBinding)bind(component, view, R.layout.fragment_download);
  }
}
