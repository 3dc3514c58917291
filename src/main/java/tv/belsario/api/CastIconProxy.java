/*
 * Wraps an application context and answers the icon's visibility by asking the BelsarioContext
 * singleton on each call.
 */
package tv.belsario.api;

import android.content.Context;

/**
 * Deprecated handle of the cast icon, kept for apps of the older API: it only reports whether the
 * icon should show (the SDK is active).
 */
@Deprecated
public class CastIconProxy {

    private final Context context;

    public CastIconProxy(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public boolean isCastIconVisible() {
        return BelsarioContext.getInstance().isActive();
    }
}
