/*
 * Wraps the inflated movie details layout and exposes its app bar, a binding for the included
 * toolbar content and the navigation host container as typed fields. Both inflate overloads
 * inflate without attaching, optionally add the view to the parent themselves, and then call bind.
 * bind looks up each required child by id and throws as soon as one is absent.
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

public final class ActivityMovieDetailsBinding implements ViewBinding {

	@NonNull
	private final RelativeLayout rootView;
	@NonNull
	public final AppBarLayout movieDetailsAppBar;
	@NonNull
	public final MediaToolbarContentBinding movieDetailsToolbarContent;
	@NonNull
	public final FragmentContainerView moviesNavHostFragment;

	private ActivityMovieDetailsBinding(@NonNull final RelativeLayout rootView,
			@NonNull final AppBarLayout movieDetailsAppBar,
			@NonNull final MediaToolbarContentBinding movieDetailsToolbarContent,
			@NonNull final FragmentContainerView moviesNavHostFragment) {
		this.rootView = rootView;
		this.movieDetailsAppBar = movieDetailsAppBar;
		this.movieDetailsToolbarContent = movieDetailsToolbarContent;
		this.moviesNavHostFragment = moviesNavHostFragment;
	}

	@Override
	@NonNull
	public RelativeLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ActivityMovieDetailsBinding inflate(@NonNull final LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivityMovieDetailsBinding inflate(@NonNull final LayoutInflater inflater,
			@Nullable final ViewGroup parent,
			final boolean attachToParent) {
		// Attaching is done by hand below rather than by the inflater. When attachToParent is
		// true, parent must be non-null or addView throws.
		final View root = inflater.inflate(R.layout.activity_movie_details, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ActivityMovieDetailsBinding bind(@NonNull final View rootView) {
		int id;
		// The labeled block lets any failed lookup jump straight to the error path. When the break
		// happens, id still holds the id that was being looked up, so the message names the first
		// missing view.
		missingId:
		{
			id = R.id.movie_details_app_bar;
			final AppBarLayout movieDetailsAppBar = ViewBindings.findChildViewById(rootView,
					id);
			if (movieDetailsAppBar == null) {
				break missingId;
			}

			id = R.id.movie_details_toolbar_content;
			final View movieDetailsToolbarContent = ViewBindings.findChildViewById(rootView,
					id);
			if (movieDetailsToolbarContent == null) {
				break missingId;
			}
			// The toolbar area is an included layout, so its own binding is built from the found
			// view instead of storing the raw View.
			final MediaToolbarContentBinding binding_movieDetailsToolbarContent = MediaToolbarContentBinding.bind(
					movieDetailsToolbarContent);

			id = R.id.movies_nav_host_fragment;
			final FragmentContainerView moviesNavHostFragment = ViewBindings.findChildViewById(rootView,
					id);
			if (moviesNavHostFragment == null) {
				break missingId;
			}

			// The root must be a RelativeLayout; any other root type fails this cast with a
			// ClassCastException.
			return new ActivityMovieDetailsBinding((RelativeLayout) rootView, movieDetailsAppBar,
					binding_movieDetailsToolbarContent,
					moviesNavHostFragment);
		}
		// Example: if the app bar is found but the toolbar content is not, id is still
		// movie_details_toolbar_content, and that full resource name ends up in the exception
		// text.
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
