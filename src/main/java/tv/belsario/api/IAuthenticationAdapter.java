/*
 * Callback contract through which the SDK reads the app's sign-in state.
 */
package tv.belsario.api;

/**
 * Optional app adapter for the user sign-in workflow: the user's authentication status (an
 * app-defined object), or null while the user is not signed in.
 */
public interface IAuthenticationAdapter {

    Object getUserAuthenticationStatus();
}
