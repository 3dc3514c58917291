package com.amazon.avod.clickstream.ui;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.logger.ClickstreamLogger;
import com.amazon.avod.session.ServiceSessionManager;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

/**
 * UI-facing provider of clickstream events. Once initialized, it creates
 * {@link ClickstreamDataUIBuilder}s pre-populated with the current device orientation and session id.
 */
public class ClickstreamUILogger {
    
    private final InitializationLatch mInitLatch = new InitializationLatch(this);
    private ClickstreamLogger mClickstreamLogger;
    private Display mDisplay; // used to check orientation
    private ServiceSessionManager mServiceSessionManager;
        
    /**
     * Initializes this class with the display used for orientation checks, the service session
     * manager and the logger that events are reported to.
     */
    public void initialize(Context context, ClickstreamLogger clickstreamLogger) {
        // newEvent checks this latch, so until complete() below runs, newEvent throws
        // IllegalStateException.
        mInitLatch.start(30, TimeUnit.SECONDS);
        
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // A null display throws IllegalArgumentException before complete() is reached.
        Preconditions.checkArgument(display != null, "Couldn't access valid display object"); 
        mDisplay = display;
        
        mServiceSessionManager = ServiceSessionManager.getInstance();
        mClickstreamLogger = clickstreamLogger;
        
        mInitLatch.complete();
    }
    
    
    /**
     * Returns a reporter which can be used to report metrics to Clickstream.
     * @throws IllegalStateException if called before
     * {@link #initialize(Context, ClickstreamLogger)} has completed.
     */
    public ClickstreamDataUIBuilder newEvent() {
        mInitLatch.checkInitialized();
        // Orientation and session id are sampled now, at event creation, not when report() runs.
        return new ClickstreamDataUIBuilder(mClickstreamLogger)
                .withDeviceOrientation(getCurrentDeviceOrientation())
                .withSessionId(mServiceSessionManager.getSessionId());
    }


    private DeviceOrientation getCurrentDeviceOrientation() {
        // Square counts as vertical. Example: width 1920 and height 1080 give HORIZONTAL.
        if (mDisplay.getWidth() > mDisplay.getHeight()) {
            return DeviceOrientation.HORIZONTAL;
        } else {
            return DeviceOrientation.VERTICAL;
        }
    }
}
