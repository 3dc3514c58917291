package com.amazon.avod.clickstream.util;

import android.net.Uri;
import android.view.View;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.RefMarkable;
import com.amazon.avod.clickstream.RefMarkerSource;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Utilities for interacting with RefMarkers. Be sure to {@link #initialize(int, int)} before
 * using any of the setter/getter utilities in this class.
 */
public class RefMarkerUtils {

    private RefMarkerUtils() { }

    /**
     * Both are 0 until initialize() runs. Android's View.setTag(int, Object) throws
     * IllegalArgumentException for a key that is not an app resource id. Volatile makes ids
     * written on one thread visible to others.
     */
    private static volatile int sRefMarkerId;
    private static volatile int sPageActionId;

    /**
     * Configure the <code>R.id</code> tag keys to be used for storing RefMarkers and page actions on <code>View</code>s.
     *
     * @param refMarkerId R.id to use as the tag key for storing RefMarkers on views.
     * @param pageActionId R.id to use as the tag key for storing PageActions on views.
     */
    public static void initialize(final int refMarkerId, final int pageActionId) {
        // These are two separate writes, so a concurrent reader may see the new ref marker id with
        // the old page action id.
        sRefMarkerId = refMarkerId;
        sPageActionId = pageActionId;
    }

    /**
     * Convenience method for joining 2 markers together. In most cases there won't be more than two parts but
     * it is possible to have more. In that case use {@link #join(String...)} or {@link #join(Iterable)}.
     * Trims trailing underscores from the left operand and leading underscores from the right operand before joining.
     *
     * @param first RefMarker on the left
     * @param second RefMarker on the right
     * @return A joined {@link String} marker consisting of the reduced left operand, an underscore, and the reduced
     *         right operand; null or empty operands are skipped.
     * @see #join(Iterable)
     * @see #join(String...)
     *
     */
    @Nonnull
    public static String join(final String first, final String second) {
        // Only the inner ends are trimmed. For example join("_a_", "_b_") gives "_a_b_", and
        // join("atv_", "_dp") gives "atv_dp".
        final String firstPart = trimUnderscores(first, false, true);
        final String secondPart = trimUnderscores(second, true, false);
        // Empty sides become null and are skipped, so there is no stray separator. join("a", "")
        // gives "a", and join(null, null) gives "".
        return Joiner.on("_").skipNulls().join(Strings.emptyToNull(firstPart), Strings.emptyToNull(secondPart));
    }

    /**
     * Joins the given marker segments together in the order provided using underscore as a separator.<br/>
     * Null and empty values will be removed. <br/>
     * Trims leading and trailing underscores from each of the marker segments before joining
     *
     * @param markers {@link String}[] - The markers to join
     * @return {@link String} - The joined {@link String} marker, or an empty string if no input marker remains.
     *
     * @see #join(Iterable)
     * @see #join(String, String)
     */
    @Nonnull
    public static String join(@Nonnull final String... markers) {
        // Unlike join(first, second), each part is trimmed at both ends. join("_a_", "", null,
        // "b") gives "a_b".
        Preconditions.checkNotNull(markers, "markers");
        final ImmutableList.Builder<String> markerParts = ImmutableList.builder();
        for (final String part : markers) {
            final String trimmedPart = trimUnderscores(part, true, true);
            // A part made only of underscores trims to "" and is dropped.
            if (null != trimmedPart && !trimmedPart.isEmpty()) {
                markerParts.add(trimmedPart);
            }
        }
        return Joiner.on("_").join(markerParts.build());
    }

    /**
     * Joins the given marker segments together in the order provided using underscore as a separator.<br/>
     * Null and empty values will be removed. <br/>
     * Trims leading and trailing underscores from each of the marker segments before joining
     *
     * @param markers Markers to join
     * @return {@link String} - The joined {@link String} marker, or an empty string if no input marker remains.
     * @see #join(String, String)
     * @see #join(String...)
     */
    @Nonnull
    public static String join(@Nonnull final Iterable<String> markers) {
        // Same rules as the varargs form. Null elements in the iterable are allowed and dropped.
        Preconditions.checkNotNull(markers, "markers");
        final ImmutableList.Builder<String> markerParts = ImmutableList.builder();
        for (final String part : markers) {
            final String trimmedPart = trimUnderscores(part, true, true);
            if (null != trimmedPart && !trimmedPart.isEmpty()) {
                markerParts.add(trimmedPart);
            }
        }
        return Joiner.on("_").join(markerParts.build());
    }

    @SuppressWarnings("PMD.AvoidReassigningParameters")
    private static String trimUnderscores(final String value, final boolean leading, final boolean trailing) {
        if (null == value) {
            return null;
        } else {
            String newValue = value;
            if (leading) {
                newValue = newValue.replaceAll("^_*", "");
            }
            if (trailing) {
                newValue = newValue.replaceAll("_*$", "");
            }
            return newValue;
        }
    }

    /**
     * Set the RefMarker on the given view.
     *
     * @param view
     * @param refMarker RefMarker to set on the view.
     */
    @Deprecated
    public static void setRefMarker(@Nonnull final View view, final String refMarker) {
        // Requires initialize() first; the key comes from sRefMarkerId.
        view.setTag(sRefMarkerId, refMarker);
    }

    /**
     * Retrieve the RefMarker from the given object. Checks whether the object implements <code>RefMarkerSource</code>
     * or whether it is a <code>View</code> with a RefMarker set, and if neither of these hold then simply returns <code>null</code>.
     *
     * @param object
     * @return RefMarker from this object, or <code>null</code> if no RefMarker was found.
     */
    @Deprecated
    public static String getRefMarker(final Object object) {
        // RefMarkerSource is checked first, so a View implementing it reports its own marker, not
        // its tag. A tag that is not a String throws ClassCastException.
        if (object instanceof RefMarkerSource) {
            final RefMarkerSource markerSource = (RefMarkerSource) object;
            return markerSource.getRefMarker();
        } else if (object instanceof View) {
            final View view = (View) object;
            return (String) view.getTag(sRefMarkerId);
        } else {
            return null;
        }
    }

    /**
     * Set the PageAction on the given object.
     *
     * @param object
     * @param pageAction PageAction to set on the object.
     */
    @Deprecated
    public static void setPageAction(final Object object, final PageAction pageAction) {
        // RefMarkable takes precedence over the View tag. Anything else, including null, throws
        // IllegalArgumentException.
        if (object instanceof RefMarkable) {
            final RefMarkable refMarkerSink = (RefMarkable) object;
            refMarkerSink.setPageAction(pageAction);
        } else if (object instanceof View) {
            final View view = (View) object;
            view.setTag(sPageActionId, pageAction);
        } else {
            final String message = "Cannot set PageAction on " + ((null == object) ? "null" : object.getClass());
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Retrieve the PageAction from the given object. Checks whether the object implements <code>RefMarkerSource</code>, or
     * whether the object is a View with a PageAction set. If neither of these conditions hold <code>PageAction.CLICK</code> is returned.
     * <p>
     * Not only will you never get back a <code>null</code> <code>PageAction</code> but <code>PageAction.CLICK</code> will
     * frequently be the result when calling this method, which sort of makes the point of page actions irrelevant.
     *
     * @param object
     * @return PageAction for the given object, or <code>PageAction.CLICK</code> if it cannot be detected.
     */
    @Deprecated
    public static PageAction getPageAction(final Object object) {
        if (object instanceof RefMarkerSource) {
            final RefMarkerSource markerSource = (RefMarkerSource) object;
            final PageAction action = markerSource.getPageAction();
            // A null action is mapped to CLICK, so this never returns null.
            return (action != null) ? action : PageAction.CLICK;
        } else if (object instanceof View) {
            final View view = (View) object;
            final Object tag = view.getTag(sPageActionId);
            // The instanceof check also covers a missing tag and a tag of another type.
            return (tag instanceof PageAction) ? (PageAction) tag : PageAction.CLICK;
        } else {
            return PageAction.CLICK;
        }
    }

    /**
     * Appends a RefMarker to a string URI if it is not already a query parameter in the URI.
     * Appended as "uriString + ? + refMarkerKey + = + refMarker", or with "&" if other query parameters exist.
     *
     * @param refMarkerKey
     * @param refMarker RefMarker to append to the given URI if it is not already present.
     * @param uriString URI to which you wish to append the given RefMarker.
     * @return URI with the given RefMarker appended to it.
     */
    public static String appendRefMarkerIfNecessary(@Nonnull final String refMarkerKey, @Nonnull final String refMarker,
            @Nonnull final String uriString) {
        Preconditions.checkNotNull(refMarkerKey, "refMarkerKey");
        Preconditions.checkNotNull(refMarker, "refMarker");
        Preconditions.checkNotNull(uriString, "uriString");
        // getQueryParameterNames throws UnsupportedOperationException for a non-hierarchical URI
        // such as "mailto:x".
        final Uri uri = Uri.parse(uriString);
        final Set<String> queryKeys = uri.getQueryParameterNames();
        if (queryKeys.isEmpty()) {
            //there are no query parameters, so need to separate with a '?'
            return String.format(Locale.US, "%s?%s=%s", uriString, refMarkerKey, refMarker);
        } else if (!queryKeys.contains(refMarkerKey)) {
            //there are other query keys, so separate the rest with ampersand
            return String.format(Locale.US, "%s&%s=%s", uriString, refMarkerKey, refMarker);
        } else {
            // if we have this key, just return our string unchanged.
            return uriString;
        }
    }

    /**
     * Append an incremented index to the given RefMarker: <code>prefix</code> will have an underscore (_) and one-based
     * index appended, equivalent to <code>
     * {@link #join(String, String) join}(prefix, Integer.toString(zeroBasedIndex + 1))
     * </code>
     *
     * @param prefix RefMarker prefix
     * @param zeroBasedIndex zero-based index
     * @return indexed RefMarker
     */
    public static @Nonnull String appendIncrementZeroBasedIndex(@Nonnull final String prefix,
            @Nonnegative final int zeroBasedIndex) {
        // For example ("atv_hm", 0) gives "atv_hm_1". At Integer.MAX_VALUE the +1 wraps, giving
        // "atv_hm_-2147483648".
        Preconditions.checkNotNull(prefix, "prefix");
        Preconditions2.checkNonNegative(zeroBasedIndex, "zeroBasedIndex");
        return join(prefix, Integer.toString(zeroBasedIndex + 1));
    }
}
