/*
 * Wraps the search screen layout, whose root view is itself the navigation host container, so bind
 * needs no child lookup.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.norrivan.presentation.R;

public final class ActivitySearchBinding implements ViewBinding {

	@NonNull
	private final FragmentContainerView rootView;
	@NonNull
	public final FragmentContainerView searchNavHostFragment;

	private ActivitySearchBinding(@NonNull final FragmentContainerView rootView,
			@NonNull final FragmentContainerView searchNavHostFragment) {
		this.rootView = rootView;
		this.searchNavHostFragment = searchNavHostFragment;
	}

	@Override
	@NonNull
	public FragmentContainerView getRoot() {
		return rootView;
	}

	@NonNull
	public static ActivitySearchBinding inflate(@NonNull final LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivitySearchBinding inflate(@NonNull final LayoutInflater inflater,
			@Nullable final ViewGroup parent,
			final boolean attachToParent) {
		// The view is inflated detached and added to parent only when attachToParent is true; in
		// that case parent must be non-null.
		final View root = inflater.inflate(R.layout.activity_search, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ActivitySearchBinding bind(@NonNull final View rootView) {
		// Despite the @NonNull annotation, a null root is checked here and turned into an
		// exception that names the argument.
		if (rootView == null) {
			throw new NullPointerException("rootView");
		}

		// Both fields refer to the same object, because the root and searchNavHostFragment are one
		// container. A root of any other type fails the cast.
		return new ActivitySearchBinding((FragmentContainerView) rootView,
				(FragmentContainerView) rootView);
	}
}
