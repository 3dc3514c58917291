/*
 * Wraps the series details layout and exposes its app bar, a binding for the included toolbar
 * content and the navigation host. Both inflate overloads end in bind. bind checks the three
 * required children in order and stops at the first one it cannot find.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivitySeriesDetailsBinding implements ViewBinding {

	@NonNull
	private final RelativeLayout rootView;
	@NonNull
	public final AppBarLayout seriesDetailsAppBar;
	@NonNull
	public final MediaToolbarContentBinding seriesDetailsToolbarContent;
	@NonNull
	public final FragmentContainerView seriesNavHostFragment;

	private ActivitySeriesDetailsBinding(@NonNull final RelativeLayout rootView,
			@NonNull final AppBarLayout seriesDetailsAppBar,
			@NonNull final MediaToolbarContentBinding seriesDetailsToolbarContent,
			@NonNull final FragmentContainerView seriesNavHostFragment) {
		this.rootView = rootView;
		this.seriesDetailsAppBar = seriesDetailsAppBar;
		this.seriesDetailsToolbarContent = seriesDetailsToolbarContent;
		this.seriesNavHostFragment = seriesNavHostFragment;
	}

	@Override
	@NonNull
	public RelativeLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ActivitySeriesDetailsBinding inflate(@NonNull final LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivitySeriesDetailsBinding inflate(@NonNull final LayoutInflater inflater,
			@Nullable final ViewGroup parent,
			final boolean attachToParent) {
		// The inflater never attaches the view itself. The manual addView below needs a non-null
		// parent whenever attachToParent is true.
		final View root = inflater.inflate(R.layout.activity_series_details, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ActivitySeriesDetailsBinding bind(@NonNull final View rootView) {
		int id;
		// Each lookup first writes its id into id, so a break from any step leaves the missing
		// view's id for the error message after the block.
		missingId:
		{
			id = R.id.series_details_app_bar;
			final AppBarLayout seriesDetailsAppBar = ViewBindings.findChildViewById(rootView,
					id);
			if (seriesDetailsAppBar == null) {
				break missingId;
			}

			id = R.id.series_details_toolbar_content;
			final View seriesDetailsToolbarContent = ViewBindings.findChildViewById(rootView,
					id);
			if (seriesDetailsToolbarContent == null) {
				break missingId;
			}
			// The toolbar content comes from an included layout, so it is wrapped in its own
			// binding rather than kept as a plain View.
			final MediaToolbarContentBinding binding_seriesDetailsToolbarContent = MediaToolbarContentBinding.bind(
					seriesDetailsToolbarContent);

			id = R.id.series_nav_host_fragment;
			final FragmentContainerView seriesNavHostFragment = ViewBindings.findChildViewById(
					rootView, id);
			if (seriesNavHostFragment == null) {
				break missingId;
			}

			// Reached only when all three lookups succeeded. A root that is not a RelativeLayout
			// fails this cast.
			return new ActivitySeriesDetailsBinding((RelativeLayout) rootView, seriesDetailsAppBar,
					binding_seriesDetailsToolbarContent,
					seriesNavHostFragment);
		}
		// Example: if the nav host is missing, id equals series_details_nav_host_fragment and the
		// resolved resource name is appended to the message.
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
