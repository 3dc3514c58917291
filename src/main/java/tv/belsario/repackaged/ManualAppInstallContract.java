/*
 * Nests a listener that adds onEvent to CardDismissListener, and a Card type bound to that
 * listener.
 */
package tv.belsario.repackaged;

public interface ManualAppInstallContract {
    interface DeviceEventListener extends CardDismissListener {
        void onEvent();
    }
    /**
     * Registry type is Card typed on DeviceEventListener, adding no members.
     */
    interface DeviceEventListenerRegistry extends Card<DeviceEventListener> {}
}
