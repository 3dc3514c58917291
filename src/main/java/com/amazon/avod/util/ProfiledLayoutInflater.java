package com.amazon.avod.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Makes available profiled versions of {@link #inflate(int, ViewGroup)} and {@link #inflate(ViewStub)} utility methods to streamline the
 * process of profiling and analyzing view inflate time on the device.
 */
public class ProfiledLayoutInflater {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Every trace begun by this instance uses this level.
     */
    private final Profiler.TraceLevel mTraceLevel;

    public ProfiledLayoutInflater(@Nonnull final Context context, @Nonnull final Profiler.TraceLevel traceLevel) {
        mContext = Preconditions.checkNotNull(context, "Context");
        // The inflater is built once from this context, so inflated views take this context's
        // theme.
        mLayoutInflater = LayoutInflater.from(mContext);
        mTraceLevel = Preconditions.checkNotNull(traceLevel, "TraceLevel");
    }

    /**
     * Returns an instance of {@link ProfiledLayoutInflater} that will trace inflation operations on {@link Profiler.TraceLevel#INFO}.
     * @param context The context.
     * @return A ProfiledLayoutInflater ready to inflate views.
     */
    public static ProfiledLayoutInflater from(@Nonnull final Context context) {
        return new ProfiledLayoutInflater(context, Profiler.TraceLevel.INFO);
    }

    /**
     * Inflate the ViewStub using a {@link ProfiledLayoutInflater} created from the stub's context.
     *
     * @param stub The ViewStub to inflate.
     * @return The inflated view.
     */
    @Deprecated // Prefer inflating views using ProfiledLayoutInflater.from(Context).inflate(int, ViewGroup).
    public static View inflate(@Nonnull final ViewStub stub) {
        Preconditions.checkNotNull(stub, "ViewStub");
        // The stub's own context supplies the resources that name the trace.
        return from(stub.getContext()).inflateStub(stub);
    }

    /**
     * Inflate a view from an Android layout resource, traced around
     * the standard {@link LayoutInflater#inflate(int, ViewGroup)} method.
     * @see Profiler#beginTrace
     * @see Profiler#endTrace
     */
    public View inflate(final int resource, @Nullable final ViewGroup root) {
        final TraceKey key = beginInflateTrace(resource);
        final View result = mLayoutInflater.inflate(resource, root);
        // The trace covers only the inflate call, and endTrace must receive the same key that
        // beginTrace returned.
        Profiler.endTrace(key);
        return result;
    }

    /**
     * Inflate a view from an Android layout resource, traced around
     * the standard {@link LayoutInflater#inflate(int, ViewGroup, boolean)} method.
     * @see Profiler#beginTrace
     * @see Profiler#endTrace
     */
    public View inflate(final int resource, @Nullable final ViewGroup root, final boolean attachToRoot) {
        final TraceKey key = beginInflateTrace(resource);
        final View result = mLayoutInflater.inflate(resource, root, attachToRoot);
        Profiler.endTrace(key);
        return result;
    }

    /**
     * Inflate a view referenced by a {@link ViewStub}, traced around
     * the standard {@link ViewStub#inflate()} method.
     * @see Profiler#beginTrace
     * @see Profiler#endTrace
     */
    public View inflateStub(@Nonnull final ViewStub stub) {
        Preconditions.checkNotNull(stub, "ViewStub");

        // The layout resource is read before inflate so that the trace spans the whole inflation.
        final TraceKey key = beginInflateTrace(stub.getLayoutResource());
        final View result = stub.inflate();
        Profiler.endTrace(key);
        return result;
    }

    private TraceKey beginInflateTrace(final int resourceId) {
        // getResourceEntryName throws Resources.NotFoundException for an id with no entry, such as
        // 0, and that happens before any inflation. For example, a layout named foo gives the
        // trace "InflateView:foo".
        return Profiler.beginTrace(mTraceLevel, "InflateView:%s", mContext.getResources().getResourceEntryName(resourceId));
    }
}
