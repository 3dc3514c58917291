package tv.belsario.repackaged;

public interface ListenerContracts {
    interface DeviceListener extends CardDismissListener {
        void onEvent();
    }
    /**
     * Registry type is ResultCallback2 typed on DeviceListener, adding no members.
     */
    interface DeviceListenerRegistry extends ResultCallback2<DeviceListener> {}
}
