/*
 * Gives typed access to the inflated downloads_item layout through thirteen views, among them
 * image, text, progress and plain views. It also holds two bindable variables: a
 * DownloadItemViewModel and a DownloadContract.ViewModel. Both setters are abstract, so a concrete
 * subclass decides how a change reaches the views. The static inflate and bind overloads follow
 * the footer binding's pattern: component-less overloads pass the default component, and every
 * path resolves to R.layout.downloads_item.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.myList.download.DownloadContract;
import com.norrivan.presentation.myList.download.DownloadItemViewModel;

public abstract class DownloadsItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deleteDownload;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView expiredLabel;

  @NonNull
  public final ImageView image;

  @NonNull
  public final View imageBlur;

  @NonNull
  public final View imageDownloadedBlur;

  @NonNull
  public final ImageView playCircle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView rating;

  @NonNull
  public final ImageView reDownload;

  @NonNull
  public final TextView releaseYear;

  @NonNull
  public final TextView title;

  @NonNull
  public final View toDetailsView;

  /**
   * The per-item model, kept separate from mViewModel; getDownloadItem returns whatever was last
   * stored, which may be null.
   */
  @Bindable
  protected DownloadItemViewModel mDownloadItem;

  /**
   * Typed as the same DownloadContract.ViewModel the footer binding holds, so one instance can be
   * given to both bindings.
   */
  @Bindable
  protected DownloadContract.ViewModel mViewModel;

  /**
   * Parameters follow the alphabetical order of the field names. Four ImageViews, four TextViews
   * and four plain Views share types, so swapping two arguments of one type still compiles but
   * assigns the wrong view to a field.
   */
  protected DownloadsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView deleteDownload, View divider, TextView expiredLabel, ImageView image,
      View imageBlur, View imageDownloadedBlur, ImageView playCircle, ProgressBar progressBar,
      TextView rating, ImageView reDownload, TextView releaseYear, TextView title,
      View toDetailsView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteDownload = deleteDownload;
    this.divider = divider;
    this.expiredLabel = expiredLabel;
    this.image = image;
    this.imageBlur = imageBlur;
    this.imageDownloadedBlur = imageDownloadedBlur;
    this.playCircle = playCircle;
    this.progressBar = progressBar;
    this.rating = rating;
    this.reDownload = reDownload;
    this.releaseYear = releaseYear;
    this.title = title;
    this.toDetailsView = toDetailsView;
  }

  /**
   * The effect on the views depends on the subclass, while getDownloadItem only returns the
   * protected field.
   */
  public abstract void setDownloadItem(@Nullable DownloadItemViewModel downloadItem);

  @Nullable
  public DownloadItemViewModel getDownloadItem() {
    return mDownloadItem;
  }

  public abstract void setViewModel(@Nullable DownloadContract.ViewModel viewModel);

  @Nullable
  public DownloadContract.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static DownloadsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Following LayoutInflater's rule, attachToRoot true adds the new view to root, and false uses
    // root only for its layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DownloadsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DownloadsItemBinding>inflateInternal(inflater, R.layout.downloads_item, root, attachToRoot, component);
  }

  @NonNull
  public static DownloadsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DownloadsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflating with no parent means no parent layout parameters are applied and the view is left
    // unattached.
    return ViewDataBinding.<DownloadsItemBinding>inflateInternal(inflater, R.layout.downloads_item, null, false, component);
  }

  public static DownloadsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DownloadsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view was inflated from downloads_item, since the binding is looked up
    // by that layout id.
    return (DownloadsItemBinding)bind(component, view, R.layout.downloads_item);
  }
}
