/*
 * Authorizes playback whenever the authentication adapter reports any non-null user authentication
 * status. videoParams is not consulted.
 */
package tv.belsario.repackaged;

import tv.belsario.api.IAuthorizationAdapter;
import tv.belsario.api.BelsarioContext;

/********************************************************************************
 * Authorizes playback when a user authentication status is available
 *******************************************************************************/
public class UserAuthorizationAdapter implements IAuthorizationAdapter {

    @Override
    public boolean isUserAuthorizedToPlay(Object videoParams) {

        boolean isAuthorized = false;

        // The status's value is never inspected: any non-null status authorizes, and null leaves
        // the result false.
        if(BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null)
            isAuthorized = true;

        return isAuthorized;
    }
}
