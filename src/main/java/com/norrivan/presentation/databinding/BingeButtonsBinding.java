/*
 * Declares the binding type for the binge buttons layout: two button fields, a bindable movie
 * player view model and static factories. The inflate and bind overloads that take no component
 * fill in the default component from DataBindingUtil and forward to the deprecated overloads.
 * Those overloads inflate or bind R.layout.binge_buttons. Subclasses supply setViewModel.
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
import com.norrivan.presentation.player.movie.MoviePlayerContract;

public abstract class BingeButtonsBinding extends ViewDataBinding {

	@NonNull
	public final Button cancelButton;
	@NonNull
	public final Button watchButton;
	/**
	 * Assigned by the subclasses' setViewModel and read by their click handlers at click time, so
	 * it can be null when a click happens.
	 */
	@Nullable
	@Bindable
	protected MoviePlayerContract.ViewModel mViewModel;

	protected BingeButtonsBinding(final Object _bindingComponent, final View _root,
			final int _localFieldCount, final Button cancelButton, final Button watchButton) {
		// _localFieldCount tells the base class how many observable fields the subclass watches.
		super(_bindingComponent, _root, _localFieldCount);
		this.cancelButton = cancelButton;
		this.watchButton = watchButton;
	}

	public abstract void setViewModel(@Nullable final MoviePlayerContract.ViewModel viewModel);

	@Nullable
	public MoviePlayerContract.ViewModel getViewModel() {
		return mViewModel;
	}

	@NonNull
	public static BingeButtonsBinding inflate(@NonNull final LayoutInflater inflater,
			@Nullable final ViewGroup root, final boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	@Deprecated
	public static BingeButtonsBinding inflate(@NonNull final LayoutInflater inflater,
			@Nullable final ViewGroup root,
			final boolean attachToRoot, @Nullable final Object component) {
		return ViewDataBinding.<BingeButtonsBinding>inflateInternal(inflater, R.layout.binge_buttons, root, attachToRoot, component);
	}

	@NonNull
	public static BingeButtonsBinding inflate(@NonNull final LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	@Deprecated
	public static BingeButtonsBinding inflate(@NonNull final LayoutInflater inflater,
			@Nullable final Object component) {
		// Uses no parent and does not attach, so the caller must add the returned root view to a
		// hierarchy itself.
		return ViewDataBinding.<BingeButtonsBinding>inflateInternal(inflater, R.layout.binge_buttons, null, false, component);
	}

	@NonNull
	public static BingeButtonsBinding bind(@NonNull final View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	@Deprecated
	public static BingeButtonsBinding bind(@NonNull final View view,
			@Nullable final Object component) {
		// The base bind returns a general binding for the given layout, and the cast narrows it to
		// this type for callers.
		return (BingeButtonsBinding) bind(component, view, R.layout.binge_buttons);
	}
}
