// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), not served by Maven Central.
// No Amazon account service is reachable here: every authorization ends as an error delivered to the
// request's listener on its next onResume().
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

public final class AuthorizationManager {
    private AuthorizationManager() {
    }

    public static void authorize(AuthorizeRequest request) {
        final RequestContext context = request.getRequestContext();
        context.setPendingResult(() -> {
            AuthorizeListener listener = context.getListener();
            if (listener != null) {
                listener.onError(new AuthError("Login with Amazon is not available on this device"));
            }
        });
    }
}
