/*
 * Declares the single callback through which session state changes reach app code.
 */
package tv.belsario.api.session;

/**
 * Told of every change of the {@link BelsarioSessionManager}'s session state (the
 * BelsarioSessionManager.SESSION_STATE_* values).
 */
public interface SessionStateListener {

    void onSessionStateChanged(int newState);
}
