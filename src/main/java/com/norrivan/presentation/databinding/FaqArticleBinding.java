/*
 * Declares the FAQ article layout's binding, with its description text view and a bindable
 * ArticleViewModel, and leaves setViewModel to the concrete binding. The inflate and bind
 * overloads without a component argument fill in DataBindingUtil's default component and forward
 * to the deprecated overloads. Those call the library's inflateInternal or bind with the
 * faq_article layout id.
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

import com.norrivan.presentation.R;
import com.norrivan.presentation.faq.ArticleViewModel;

public abstract class FaqArticleBinding extends ViewDataBinding {
  @NonNull
  public final TextView faqArticleDescription;

  /**
   * Returned by getViewModel; marked Bindable so the library can notify observers when
   * setViewModel replaces it.
   */
  @Bindable
  protected ArticleViewModel mViewModel;

  protected FaqArticleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView faqArticleDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.faqArticleDescription = faqArticleDescription;
  }

  public abstract void setViewModel(@Nullable ArticleViewModel viewModel);

  @Nullable
  public ArticleViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FaqArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FaqArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Delegates both inflation and creation of the concrete binding to the library for the
    // faq_article layout, and returns the result typed as this class.
    return ViewDataBinding.inflateInternal(inflater, R.layout.faq_article, root, attachToRoot, component);
  }

  @NonNull
  public static FaqArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FaqArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FaqArticleBinding>inflateInternal(inflater, R.layout.faq_article, null, false, component);
  }

  public static FaqArticleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FaqArticleBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view using the faq_article layout id and casts the library's
    // result to this type.
    return (FaqArticleBinding)bind(component, view, R.layout.faq_article);
  }
}
