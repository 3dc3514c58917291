/*
 * Declares the data-binding holder for a notice dialog layout whose single bound view is a
 * ComposeView. The non-deprecated inflate and bind overloads pass DataBindingUtil's default
 * component to the deprecated ones. Those inflate or bind the layout through ViewDataBinding and
 * cast the result to this type.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;

public abstract class NoticeDialogContentBinding extends ViewDataBinding {
    /**
     * Set once by a subclass constructor from the view it located.
     */
    @NonNull
    public final ComposeView noticeDialogCompose;

    protected NoticeDialogContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ComposeView noticeDialogCompose
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.noticeDialogCompose = noticeDialogCompose;
    }
    @NonNull
    public static NoticeDialogContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static NoticeDialogContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout into root, attaches it only when attachToRoot is
        // true, and returns its binding.
        return ViewDataBinding.<NoticeDialogContentBinding>inflateInternal(inflater, R.layout.notice_dialog_content, root, attachToRoot, component);
    }
    @NonNull
    public static NoticeDialogContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static NoticeDialogContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent and no attachment, so the caller must place the returned root itself.
        return ViewDataBinding.<NoticeDialogContentBinding>inflateInternal(inflater, R.layout.notice_dialog_content, null, false, component);
    }
    @NonNull
    public static NoticeDialogContentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static NoticeDialogContentBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an existing view; the cast assumes the view came from notice_dialog_content.
        return (NoticeDialogContentBinding)bind(component, view, R.layout.notice_dialog_content);
    }
}
