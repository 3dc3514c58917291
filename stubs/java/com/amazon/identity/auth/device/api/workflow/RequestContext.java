// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), not served by Maven Central.
// Holds the registered listener; a pending result is delivered on onResume().
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public final class RequestContext {
    private final Context context;
    private AuthorizeListener listener;
    private Runnable pending;

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public Context getContext() {
        return context;
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public AuthorizeListener getListener() {
        return listener;
    }

    /** Queues a result for delivery on the next onResume(). */
    public void setPendingResult(Runnable result) {
        this.pending = result;
    }

    public void onResume() {
        Runnable r = pending;
        pending = null;
        if (r != null) r.run();
    }
}
