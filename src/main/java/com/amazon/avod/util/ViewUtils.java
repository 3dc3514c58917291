package com.amazon.avod.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.TextView;

import com.amazon.avod.client.views.AtvView;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods to help with Android Views. Many of these methods are static to enable using Java
 * static imports.
 */
public class ViewUtils {
    /**
     * Computes the percentage of a view visible when compared to it's maximum size and the
     * obstruction rect. If the passed view is (at least partially) occluded by other views in the
     * view hierarchy, then this method will not be able to produce an accurate result. For that,
     * you will need to compute the obstruction rect yourself and call
     * {@link #getVisiblePercentage(android.view.View, Rect)}.
     * 
     * @param view Target view.
     * @return Returns the percentage of the view that's visible. Returns 0 when the view is not
     *         visible.
     */
    public static int getVisiblePercentage(@Nonnull final View view) {
        // An empty Rect obstructs nothing, so only clipping by ancestors and the screen lowers the
        // result. Views drawn on top are not detected.
        return getVisiblePercentage(view, new Rect());
    }

    /**
     * Computes the percentage of a view visible when compared to it's maximum size.
     * 
     * @param view Target view.
     * @param obstruction A rectangle {@link Rect} representing the area occupied by other views
     *            drawn on top on this view. This value count negatively against and will lower down
     *            the percentage value returned by this method. For no obstruction, pass in a new
     *            Rect object.
     * @return Returns the percentage of the view that's visible. Returns 0 when the view is not
     *         visible.
     */
    public static int getVisiblePercentage(@Nonnull final View view, @Nonnull final Rect obstruction) {

        Preconditions.checkNotNull(view, "view");
        Preconditions.checkNotNull(obstruction, "obstruction");

        final Rect visibleRect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible on screen, so the
        // result is 0 without any area math.
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return 0;
        }

        // Computed before the intersect below, because intersect overwrites visibleRect in place.
        final int visibleArea = visibleRect.height() * visibleRect.width();
        final int actualArea = view.getHeight() * view.getWidth();

        int obstructedArea = 0;
        // obstruction must be in the same global coordinates that getGlobalVisibleRect fills in.
        // Only the part of it inside the visible area counts.
        if (visibleRect.intersect(obstruction)) {
            // intersection region will be left in visibleRect by the call above
            obstructedArea = visibleRect.height() * visibleRect.width();
        }

        final int visibleAreaMinusObstruction = visibleArea - obstructedArea;

        // Integer division truncates. Example: a 100x200 view (20000) with 100x100 visible
        // (10000), of which 50x100 (5000) is covered, gives (10000 - 5000) * 100 / 20000 = 25.
        return (visibleAreaMinusObstruction * 100) / actualArea;
    }

    /**
     * Sets text with given HTML string to textview and also sets the urlspan to be clickable with
     * it's onclick event triggers a CounterMetric posted to minerva
     * 
     * @param textview TextView to set the HTML to
     * @param html HTML string to set to textview
     * @param intentURI intent that gets fired when a link is clicked
     * @param metricName is the metric counter name
     * @param eventData holds all the required keys need to associate with the counter metric
     */
    public static void setTextViewHTMLWithMetrics(@Nonnull final TextView textview,
            @Nonnull final String html, @Nonnull final String intentURI,
            @Nonnull final String metricName, @Nonnull final MinervaEventData eventData) {
        Preconditions.checkNotNull(textview, "textview");
        Preconditions.checkNotNull(html, "text");
        Preconditions.checkNotNull(intentURI, "intentURI");
        Preconditions.checkNotNull(metricName, "metricName");
        Preconditions.checkNotNull(eventData, "eventData");

        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // getSpans returns an array, so replacing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] urlSpan = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urlSpan) {
            makeLinkClickable(strBuilder, span, intentURI, metricName, eventData);
        }
        textview.setText(strBuilder);
        // Without LinkMovementMethod the TextView does not deliver clicks to ClickableSpans.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Method that assigns click listeners to URLSpan objects
     * 
     * @param strBuilder SpannableStringBuilder
     * @param span is the URLSPan object that holds the URL
     * @param intentURI intent that gets fired when the link is clicked by the user
     * @param metricName is the metric counter name
     * @param eventData holds all the required keys need to associate with the counter metric
     */
    public static void makeLinkClickable(@Nonnull final SpannableStringBuilder strBuilder,
            @Nonnull final URLSpan span, @Nonnull final String intentURI,
            @Nonnull final String metricName, @Nonnull final MinervaEventData eventData) {
        Preconditions.checkNotNull(strBuilder, "strBuilder");
        Preconditions.checkNotNull(span, "span");
        Preconditions.checkNotNull(intentURI, "intentURI");
        Preconditions.checkNotNull(metricName, "metricName");
        Preconditions.checkNotNull(eventData, "eventData");

        // Range and flags are read before the URLSpan is removed below. Once it is removed,
        // getSpanStart and getSpanEnd return -1.
        final int start = strBuilder.getSpanStart(span);
        final int end = strBuilder.getSpanEnd(span);
        final int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(@Nonnull final View view) {
                // The link's own URL is ignored. Every link opens intentURI with ACTION_VIEW.
                Uri uri = Uri.parse(intentURI);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                SimpleCounterMetric metric = new SimpleCounterMetric(metricName, eventData);
                // The counter is reported before startActivity, so a click is counted even if
                // starting the activity throws.
                Profiler.reportCounterMetric(metric);
                view.getContext().startActivity(intent);
            }
        };
        // The clickable span is added with the original range and flags before the URLSpan is
        // removed, so each link keeps exactly one span.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Sets the view's visibility to VISIBLE if {@code visible} is true, otherwise to GONE.
     */
    public static void setViewVisibility(@Nonnull final View view, final boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the view's visibility to VISIBLE if {@code visible} is true, otherwise to INVISIBLE.
     */
    public static void setViewVisibilityMeasured(@Nonnull final View view, final boolean visible) {
        // INVISIBLE keeps the view's space in the layout, while GONE gives it up.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setViewHeight(@Nonnull final View view, final int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params is left unchanged.
        if (params != null) {
            params.height = height;
            // Setting the params back requests a new layout. Changing the field alone would not.
            view.setLayoutParams(params);
        }
    }

    public static void setViewWidth(@Nonnull final View view, final int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    /**
     * Computes the measured height of a {@link View} by calling {@link View#measure(int, int)}
     * after first adjusting the child's width's measure spec so that they are equal to the measured
     * width of the parent view.
     * 
     * @param view the view to measure
     * @return Returns the measured height
     */
    public static int computeMeasuredViewHeightWithParentsWidth(@Nullable final View view) {
        if (view == null) {
            return 0;
        }

        final ViewParent parent = view.getParent();
        // Returns 0 for a detached view, or when the parent is not a View such as the root of a
        // window.
        if (!(parent instanceof View)) {
            return 0;
        }

        final View parentView = (View) parent;

        // Uses the parent's last measured width, so the parent must already have been measured.
        // Before that, this width is 0.
        final int exactlyMeasuredSpec =
                View.MeasureSpec.makeMeasureSpec(parentView.getMeasuredWidth(),
                        View.MeasureSpec.EXACTLY);
        final int unspecifiedMeasuredSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // This overwrites the view's own measured size.
        view.measure(exactlyMeasuredSpec, unspecifiedMeasuredSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Resets a {@code ViewStub} that was inflated.
     * 
     * @param inflatedStub The view that was inflated from the stub and will be replaced.
     * @param stub The ViewStub that inflated the view.
     */
    public static void resetViewStub(@Nullable final View inflatedStub,
            @Nullable final ViewStub stub) {
        if (inflatedStub == null || stub == null) {
            return;
        }

        final ViewParent parent = inflatedStub.getParent();

        if (parent instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) parent;
            // The index is taken before removal so the stub goes back to the same position among
            // its siblings.
            int index = group.indexOfChild(inflatedStub);
            group.removeView(inflatedStub);
            // The stub must have no parent here. Inflating a ViewStub takes it out of the
            // hierarchy, and addView throws if it still has one.
            group.addView(stub, index);
        }
    }

    public static int[] getViewLocationOnScreen(View rootView) {
        // A new array on each call, holding {x, y}. A null view leaves it at {0, 0}.
        int[] numbersLocations = new int[] { 0, 0 };
        if (rootView != null) {
            rootView.getLocationOnScreen(numbersLocations);
        }
        return numbersLocations;
    }

    /**
     * Finds view via id in the given root, throwing an exception if it doesn't exist.
     * 
     * @param rootView Find view recursively from here.
     * @param id ID of view to find.
     * @param clazz Class of the expected view.
     * @return Found view.
     */
    @Nonnull
    public static <T extends View> T findViewById(@Nonnull final View rootView, final int id,
            @Nonnull final Class<T> clazz) {
        return findViewByIdInternal(rootView, id, clazz);
    }

    /**
     * Finds view via id in the activity, throwing an exception if it doesn't exist.
     * 
     * @param activity Activity which has a root view.
     * @param id ID of view to find.
     * @return Found view.
     */
    @Nonnull
    public static <T extends View> T findViewById(@Nonnull final Activity activity, final int id,
            @Nonnull final Class<T> clazz) {
        // To find the view by the given ID we need to start the search from the
        // decor view (root) which has NO ID for itself.
        final View rootView = activity.getWindow().getDecorView();
        return findViewByIdInternal(rootView, id, clazz);
    }

    /**
     * T is unbounded so the View and AtvView lookups can share this method.
     */
    @Nonnull
    private static <T> T findViewByIdInternal(@Nonnull final View rootView, final int id,
            @Nonnull final Class<T> clazz) {
        Preconditions.checkNotNull(rootView, "rootView");
        final View view = rootView.findViewById(id);
        if (view == null) {
            final Resources resources = rootView.getResources();
            // getResourceEntryName throws Resources.NotFoundException for an id that is not a
            // resource, so such ids fail with that exception instead.
            String resourceName = resources.getResourceEntryName(id);
            throw new NullPointerException("The view cannot be found by given id: " + resourceName);
        }

        // A wrong type fails here with both class names, rather than at the caller's cast.
        if (!clazz.isInstance(view)) {
            throw new IllegalStateException(String.format(Locale.US,
                    "The found view doesn't match the expected type: %s is instead: %s", clazz,
                    view.getClass().getCanonicalName()));
        }

        return clazz.cast(view);
    }

    @Nonnull
    public static String getViewIdName(@Nonnull final Resources res, final int viewId) {
        try {
            // Ids with no resource entry fall back to a plain string. Example: View.NO_ID gives
            // "unknown resource -1".
            return res.getResourceName(viewId);
        } catch (final Resources.NotFoundException ex) {
            return "unknown resource " + viewId;
        }
    }

    /**
     * Manually measures the width of the given view, using unspecified measure specs for both
     * dimensions.
     * 
     * @param view The view to measure, cannot be null.
     * @return The width of the view in pixels, as written by onMeasure.
     */
    public static int measureViewWidth(@Nonnull final View view) {
        Preconditions.checkNotNull(view, "view");

        // UNSPECIFIED in both directions measures the view's natural size, ignores any parent
        // limits, and overwrites its measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredWidth();
    }

    /**
     * Computes the bottom of the given view within the given parent view.
     * 
     * @param view The view whose bottom is to be computed.
     * @param container The parent view that will establish coordinate bounds for the view.
     * @return The bottom of the view within its parent, in pixels.
     */
    public static int getBottomInContainer(@Nonnull final View view,
            @Nonnull final View container) {
        Preconditions.checkNotNull(view, "view");
        Preconditions.checkNotNull(container, "container");

        int bottom = view.getBottom();
        View parentView = CastUtils.castTo(view.getParent(), View.class);
        // Adds each ancestor's top until the container is reached. Example: bottom 50 in a parent
        // whose top is 20 inside the container gives 70. If container is not an ancestor, the sum
        // runs until parentView is null.
        while (parentView != container && parentView != null) {
            bottom += parentView.getTop();
            parentView = CastUtils.castTo(parentView.getParent(), View.class);
        }
        return bottom;
    }

    /**
     * Finds an {@code AtvView} by ID.
     *
     * @param rootView Find view recursively from here.
     * @param id ID of view to find.
     * @param clazz Class the expected view must be an instance of.
     * @return The {@code AtvView} found using the {@code id}.
     * @throws NullPointerException If no view was found with the given {@code id}.
     * @throws IllegalStateException if a view was found but was not an instance of {@code clazz}.
     */
    @Nonnull
    public static <T extends AtvView> T findAtvViewById(@Nonnull final View rootView, final int id,
            @Nonnull final Class<T> clazz) {
        return findViewByIdInternal(rootView, id, clazz);
    }

    /**
     * Finds an {@code AtvView} by ID in the activity.
     * 
     * @param activity Activity which has a root view.
     * @param id ID of view to find.
     * @return The {@code AtvView} found using the {@code id}.
     * @throws NullPointerException If no view was found with the given {@code id}.
     * @throws IllegalStateException if a view was found but was not an instance of {@code clazz}.
     */
    @Nonnull
    public static <T extends AtvView> T findAtvViewById(@Nonnull final Activity activity,
            final int id, final Class<T> clazz) {
        // To find the view by the given ID we need to start the search from the
        // decor view (root) which has NO ID for itself.
        final View rootView = activity.getWindow().getDecorView();
        return findViewByIdInternal(rootView, id, clazz);
    }

    /**
     * Inflates and returns a view for an adapter. Will use {@link ProfiledLayoutInflater} to
     * inflate the view, using {@code parent.getContext()} as the Context.
     *
     * @param currentView The current View in the adapter. If the value is not null then it will be
     *            returned. Otherwise, a new View will be created via inflation.
     * @param parent The parent ViewGroup of the new view.
     * @param resourceId The android resource ID of the resource to inflate.
     * @param attachToRoot Whether or not the inflated view should be attached to the root immediately.
     * @return The current or newly inflated view.
     */
    @Nonnull
    public static View inflateViewForAdapter(@Nullable final View currentView,
            @Nonnull final ViewGroup parent, final int resourceId, final boolean attachToRoot) {
        Preconditions.checkNotNull(parent, "ViewGroup parent cannot be null");
        // A recycled view is returned as is, so the caller must only pass views that were inflated
        // from the same resourceId.
        if (currentView != null) {
            return currentView;
        }

        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(parent.getContext());
        return inflater.inflate(resourceId, parent, attachToRoot);
    }
    
    /**
     * Inflates and returns a view (using {@link ProfiledLayoutInflater}), using a {@link ViewStub}. Will always inflate
     * the {@link ViewStub} if it exists
     * 
     * @param container The root view, the {@link View#findViewById(int)} is SYNCHRONOUSLY called on this view to fetch
     *            the stub and any other subsequently attempted View inflations.
     * @param prerequesiteStubId The id to find the android resource stub with. If the stub exists, it will be inflated.
     * @param postInflateViewId The id of the view to be found after inflation.
     * @param clazz The class to cast the found the view to, after inflation.
     * @return The found view.
     */
    @Nonnull
    public static View getOrInflateFromStub(@Nonnull final View container,
            final int prerequesiteStubId, final int postInflateViewId,
            @Nonnull final Class<? extends View> clazz) {
        Preconditions.checkNotNull(container, "container");
        Preconditions.checkNotNull(clazz, "clazz");

        // The cast throws ClassCastException if the id belongs to a view that is not a ViewStub.
        final ViewStub stub = (ViewStub) container.findViewById(prerequesiteStubId);

        // If we already inflated, there will be no view stub in the tree
        if (stub == null) {
            // This lookup throws if postInflateViewId is missing or is not of type clazz.
            return findViewById(container, postInflateViewId, clazz);
        } else {
            final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(stub.getContext());
            inflater.inflateStub(stub);
            return findViewById(container, postInflateViewId, clazz);
        }
    }
}
