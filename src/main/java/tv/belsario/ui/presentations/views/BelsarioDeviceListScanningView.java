/*
 * Shows a spinner with a fixed text while a scan runs, and posts a single timeout on the view's
 * own message queue. showScanning and hideScanning always remove the pending timeout first, so at
 * most one is queued. When the timeout fires, it runs whatever runnable is set at that moment, and
 * it does not hide the view. The view starts GONE and appears only through showScanning.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Shown in place of the device list while a scan runs and no device has been found yet: a
 * spinner with a "searching" text. If the scan is still shown when its timeout ends, the
 * timeout runnable is run.
 */
public class BelsarioDeviceListScanningView extends LinearLayout {

    /**
     * The text is fixed in code, not taken from resources.
     */
    private static final String SCANNING_TEXT = "Searching for devices...";

    private BelsarioProgressSpinner spinner;
    private BelsarioTextView messageView;
    /**
     * May stay null; the timeout then passes with no effect.
     */
    private Runnable onTimeoutFinished;

    /**
     * A single final instance, so that removeCallbacks can find and cancel the same runnable that
     * postDelayed queued.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Read at run time, so a runnable set after showScanning is still the one that runs.
            Runnable runnable = onTimeoutFinished;
            if (runnable != null) {
                runnable.run();
            }
        }
    };

    public BelsarioDeviceListScanningView(Context context) {
        this(context, null);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        spinner = new BelsarioProgressSpinner(context);
        spinner.setIndeterminate(true);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        messageView = new BelsarioTextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(SCANNING_TEXT);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Hidden until showScanning is called.
        setVisibility(GONE);
    }

    public void setTimeoutOnFinishedRunnable(Runnable runnable) {
        this.onTimeoutFinished = runnable;
    }

    /**
     * Shows the view and (re)starts the timeout of the given number of seconds.
     */
    public void showScanning(int timeoutSeconds) {
        setVisibility(VISIBLE);
        // Cancels the previous timeout, so calling showScanning again restarts the countdown
        // instead of queuing a second one.
        removeCallbacks(timeoutRunnable);
        // Zero or negative shows the view with no timeout at all.
        if (timeoutSeconds > 0) {
            // Multiplies as a long, so large values cannot overflow an int; 30 seconds becomes
            // 30000 ms.
            postDelayed(timeoutRunnable, timeoutSeconds * 1000L);
        }
    }

    /**
     * Hides the view and cancels a pending timeout.
     */
    public void hideScanning() {
        removeCallbacks(timeoutRunnable);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending timeout, so it cannot fire after the view has left the window.
        removeCallbacks(timeoutRunnable);
        super.onDetachedFromWindow();
    }
}
