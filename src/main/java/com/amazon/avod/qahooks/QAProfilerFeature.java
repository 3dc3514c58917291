package com.amazon.avod.qahooks;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.perf.Profiler;

import javax.annotation.Nonnull;

/**
 * This {@link QATestFeature} allows starting and stopping {@link Profiler} from
 * an adb broadcast.
 * <p>
 * It can be controlled by providing an {@code action} string extra with either
 * {@code "START"} or {@code "STOP"}.
 * <p>
 * The {@link Intent} which holds the broadcast parameters would be:
 * {@code "adb shell am broadcast -a <test_hooks_action> --es action START"}
 */
public class QAProfilerFeature implements QATestFeature {

    // Adb broadcast parameters
    private static final String EXTRA_ACTION_KEY = "action";

    /**
     * Only recognized actions.
     */
    private enum ProfilerIntentAction {
        START,
        STOP;
    }

    /**
     * Used only when stopping; it is not null-checked.
     */
    private final Context mContext;

    /**
     * @param context The {@link Context} passed to the {@link Profiler} when it is stopped.
     */
    public QAProfilerFeature(@Nonnull final Context context) {
        mContext = context;
    }

    @Override
    public void handleIntent(final Intent intent) {
        // Matching is exact and case-sensitive against the enum names. A missing extra or any
        // other value, such as "start", does nothing.
        final String action = intent.getStringExtra(EXTRA_ACTION_KEY);
        if (ProfilerIntentAction.START.name().equals(action)) {
            Profiler.start();
        } else if (ProfilerIntentAction.STOP.name().equals(action)) {
            Profiler.stop(mContext);
        }
    }

}
