package com.amazon.avod.clickstream;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.amazon.avod.clickstream.logger.ClickstreamLogger;
import com.amazon.avod.clickstream.page.PageInfo;
import com.amazon.avod.clickstream.page.PageInfoSource;
import com.amazon.avod.clickstream.ui.ClickstreamDataUIBuilder;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is the only interface for the external world to report clicks using the {@link ClickstreamUILogger}.
 */
public class Clickstream {
    /**
     * Passed to the latch in initialize() as the time allowed for initialization to complete.
     */
    private static final long CLICKSTREAM_INITIALIZATION_TIMEOUT_IN_SECONDS = 30;

    private static class SingletonHolder {
        // We use this volatile variable for the purpose of reset() method (to make it easier and meaningful for testing).
        private static volatile Clickstream sInstance = new Clickstream();
    }

    public static Clickstream getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * The volatile holder field makes the replacement instance visible to other threads calling
     * getInstance().
     */
    public static void resetInstance() {
        SingletonHolder.sInstance = new Clickstream();
    }

    private final InitializationLatch mInitLatch = new InitializationLatch(this);

    // The logger to which all the "default" (that is stateless) clickstream calls will be delegating to.
    private final AtomicReference<ClickstreamUILogger> mUiLogger;

    // Our default fall-back.
    private final ClickstreamUILogger mDefaultUiLogger;

    Clickstream(@Nonnull final ClickstreamUILogger uiLogger) {
        mDefaultUiLogger = Preconditions.checkNotNull(uiLogger, "uiLogger");
        mUiLogger = new AtomicReference<ClickstreamUILogger>(mDefaultUiLogger);
    }

    private Clickstream() {
        this(new ClickstreamUILogger());
    }

    public boolean isInitialized() {
        return mInitLatch.isInitialized();
    }

    /**
     * Only the first call does any work. Later or overlapping calls that see the latch already
     * started return at once, even before initialization completes.
     */
    public void initialize(@Nonnull final Context context, @Nonnull final ClickstreamLogger platformClickstreamLogger) {
        if (mInitLatch.isInitializingOrInitialized()) {
            return;
        }
        mInitLatch.start(CLICKSTREAM_INITIALIZATION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        // Initializes whichever logger is current at this moment, which may differ from the
        // default if resetLogger was called.
        mUiLogger.get().initialize(context, platformClickstreamLogger);
        mInitLatch.complete();
    }

    public void waitOnInitializationUninterruptibly() {
        mInitLatch.waitOnInitializationUninterruptibly();
    }

    @Nonnull
    public ClickstreamUILogger getLogger() {
        return mUiLogger.get();
    }

    /**
     * Passing null restores the default logger created with this instance.
     */
    @VisibleForTesting
    public void resetLogger(@Nullable final ClickstreamUILogger uiLogger) {
        mUiLogger.set((uiLogger != null) ? uiLogger : mDefaultUiLogger);
    }

    /**
     * A special onClickListener which will report clickstream events, based off the android view View context in which it is called. This listener
     * expects the App and Player grandparents of this view to implement {@link PageInfoSource}.
     *
     * @deprecated Manual reporting of page info is not necessary. Deprecated in favor of refMarker attributes within templates.
     * @param clickListenerChild
     * The clickListener that will process the onclick event (after the stream has been reported). Must be non-null.
     *
     * @return
     * A View.OnClickListener, which is just a proxy around the clickListenerChild passed in.
     */
    @Deprecated
    @Nonnull
    public static View.OnClickListener newOnClickListener(@Nonnull final View.OnClickListener clickListenerChild) {
        return new ClickstreamAwareViewClickListener(clickListenerChild, null);
    }

    /**
     * A special onClickListener which will report clickstream events, based upon the clickedView {@link View} in which it
     * is called.
     *
     * @param clickListenerChild
     * The clickListener that will process the onclick event (after the stream has been reported). Must be non-null.
     * @param pageInfoSource
     * The {@link PageInfoSource} which represents the current page the clickedView resides on. May be null.
     *
     * @return
     * A View.OnClickListener, which is just a proxy around the clickListenerChild passed in.
     * @deprecated Manual reporting of page info is not necessary. Deprecated in favor of refMarker attributes within templates.
     */

    @Deprecated
    @Nonnull
    public static View.OnClickListener newOnClickListener(@Nonnull final View.OnClickListener clickListenerChild,
                                                          @Nullable final PageInfoSource pageInfoSource) {
        return new ClickstreamAwareViewClickListener(clickListenerChild, pageInfoSource);
    }

    @Nonnull
    public static ClickstreamDataUIBuilder newEvent() {
        return getInstance().getLogger().newEvent();
    }

    /**
     * Proxy which does the auto clickstream reporting and then passes the handling off to
     * mOriginalClickListener
     */
    @VisibleForTesting
    static class ClickstreamAwareViewClickListener implements View.OnClickListener {
        private final ClickstreamReporter mReporter;
        private final View.OnClickListener mOriginalClickListener;
        private final PageInfoSource mPageInfoSource;

        ClickstreamAwareViewClickListener(@Nonnull final View.OnClickListener originalClickListener,
                                          @Nullable final PageInfoSource pageInfoSource) {
            this(new ClickstreamReporter(Clickstream.getInstance().getLogger()), originalClickListener, pageInfoSource);
        }

        ClickstreamAwareViewClickListener(@Nonnull final ClickstreamReporter reporter,
                                          @Nonnull final View.OnClickListener originalClickListener,
                                          @Nullable final PageInfoSource pageInfoSource) {
            mReporter = reporter;
            mOriginalClickListener = originalClickListener;
            mPageInfoSource = pageInfoSource;
        }

        @Override
        public void onClick(@Nonnull final View clickedView) {
            // Reporting runs before the wrapped listener. If reporting throws, the wrapped
            // listener is not called, but cleanup still runs.
            try {
                mReporter.reportIfNecessary(clickedView, mPageInfoSource);
                mOriginalClickListener.onClick(clickedView);
            } finally {
                // Always paired with reportIfNecessary, so the per-thread counter returns to zero
                // once the outermost wrapper finishes.
                mReporter.afterClickCleanup();
            }
        }
    }

    /**
     * Report state is per thread and shared by all reporters. Nested wrappers on one click, all on
     * the UI thread, therefore report at most once.
     */
    static class ClickstreamReporter {
        // Each time reportForClick() happens, we have to increment the refCounter.
        private static final ThreadLocal<Integer> mRefCounter = new ThreadLocal<Integer>() {
            @Override
            protected Integer initialValue() {
                return 0;
            }
        };

        // Ensure that we *only* report the clickstream once for each new click. A custom view may have several clickListeners, each wrapped in
        // ClickStreamAwareViewClickListener.  The first encountered ClickStreamAwareViewClickListener does the clickstream reporting and sets
        // this to true.  Thereafter, while mRefCounter is above zero, no more clickstreams will be reported.
        private static final ThreadLocal<Boolean> mReportSuccess = new ThreadLocal<Boolean>() {
            @Override
            protected Boolean initialValue() {
                return false;
            }
        };

        private final ClickstreamUILogger mClickstreamUILogger;

        ClickstreamReporter(@Nonnull final ClickstreamUILogger clickstreamUILogger) {
            mClickstreamUILogger = clickstreamUILogger;
        }

        // For this clickedView, if necessary, do the click stream reporting.  Always increases the refCount regardless of whether or not a report is generated.
        private void reportIfNecessary(@Nonnull final View clickedView, @Nullable final PageInfoSource pageInfoSource) {
            DLog.devf("Before: refCounter=%d, reportSuccess=%b", mRefCounter.get(), mReportSuccess.get());

            // Increment the refCounter BEFORE the early exit (which is based on reportSuccess) is checked (we need to increment it if we want to get
            // it to 0 in the afterClickCleanup()).
            mRefCounter.set(mRefCounter.get() + 1);

            // Example with two nested wrappers: the outer one raises the counter to 1 and reports,
            // and the inner one raises it to 2 and returns here. Cleanup then goes 2 to 1 to 0 and
            // clears the flag.
            if (mReportSuccess.get()) {
                // Early exit if we already reported for the current refCounter.
                return;
            }

            final String refMarker = RefMarkerUtils.getRefMarker(clickedView);
            // A missing marker leaves mReportSuccess false, so an inner wrapper in the same click
            // may still try to report.
            if (Strings.isNullOrEmpty(refMarker)) {
                DLog.devf("Not reporting the click stream as the refMarker is not present");
                return;
            }

            // Throws IllegalArgumentException when neither the argument nor the view's context
            // chain supplies a PageInfoSource.
            final PageInfoSource resolvedPageInfoSource = resolvePageInfoSource(clickedView, pageInfoSource);
            Preconditions.checkArgument(resolvedPageInfoSource != null,
                    "Bad argument - pageInfoSource was null and context was null or doesn't wrap a PageInfoSource instance.");

            final PageInfo pageInfo = resolvedPageInfoSource.getPageInfo();
            final PageAction pageAction = RefMarkerUtils.getPageAction(clickedView);
            DLog.devf("Reporting clickstream for clickedView = %s for action = %s", clickedView, pageAction.getReportableString());
            // The hit type is PAGE_TOUCH for CLICK and PAGE_HIT for every other action.
            mClickstreamUILogger.newEvent().withRefMarker(refMarker).withPageInfo(pageInfo).withPageAction(pageAction)
                    .withHitType(extractDefaultHitType(pageAction)).report();

            // Set reportSuccess to true so further clicks binding to the same clickedView(n.b.: shifts) don't try to reenter into the report logic.
            mReportSuccess.set(true);
        }

        @VisibleForTesting
        @Nullable
        private PageInfoSource resolvePageInfoSource(@Nonnull final View clickedView, @Nullable final PageInfoSource pageInfoSource) {
            if (pageInfoSource != null) {
                return pageInfoSource;
            }

            Context context = clickedView.getContext();
            // Walks the wrapper chain outward to inward and stops at the first context that
            // implements PageInfoSource.
            while (context instanceof ContextWrapper) {
                // Do any of our context wrapper classes implement PageInfoSource?
                if (PageInfoSource.class.isInstance(context)) {
                    break;
                }
                context = ((ContextWrapper)context).getBaseContext();
            }

            // If no wrapper matched, the innermost base context is cast, which may yield null.
            return CastUtils.castTo(context, PageInfoSource.class);
        }

        // Decrement the refCount and if necessary, finish the cleanup of the refCount (i.e.:set it to 0) and reset the reportSuccess flag.
        // Because it needs to be run in pairs with the reportIfNecessary(), it is called from a finally block.
        private void afterClickCleanup() {
            mRefCounter.set(mRefCounter.get() - 1);

            // Check to see if the decrement went too low.
            Preconditions.checkState(mRefCounter.get() >= 0, "RefCounter mismatch - should never be negative. Value = ", mRefCounter.get());
            // Only the outermost cleanup resets the flag, so the next click on this thread can
            // report again.
            if (mRefCounter.get() == 0) {
                if (!mReportSuccess.get()) {
                    DLog.devf("Unable to report - most likely missing refMarker");
                }
                mReportSuccess.set(false);
            }
            DLog.devf("After:  refCounter=%d, reportSuccess=%b", mRefCounter.get(), mReportSuccess.get());
        }

        @Deprecated
        @VisibleForTesting
        private static HitType extractDefaultHitType(@Nonnull final PageAction pageAction) {
            if (PageAction.CLICK.equals(pageAction)) {
                return HitType.PAGE_TOUCH;
            }

            DLog.devf("HitType not defined for action [%s]; falling back to safe default", pageAction);
            return HitType.PAGE_HIT;
        }
    }
}
