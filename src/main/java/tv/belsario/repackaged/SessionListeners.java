/*
 * Nests two listener interfaces that add session error and session ready callbacks to card types.
 */
package tv.belsario.repackaged;

public interface SessionListeners {

    interface SessionEventListener extends Card<SessionStateListener2> {
        void onSessionError();
    }

    interface SessionStateListener2 extends CardDismissListener{
        void onSessionReady();
    }
}
