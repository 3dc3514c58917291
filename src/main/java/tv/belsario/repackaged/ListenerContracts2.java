package tv.belsario.repackaged;

public interface ListenerContracts2 {
    interface DeviceEventListener extends CardDismissListener {
        void onEvent();
    }
    /**
     * Registry type is ResultCallback2 typed on DeviceEventListener, adding no members.
     */
    interface DeviceEventListenerRegistry extends ResultCallback2<DeviceEventListener> {}
}
