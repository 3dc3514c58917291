package tv.belsario.repackaged;

public interface ListenerContracts {
    interface DeviceListener extends CardDismissListener {
        void onEvent();
    }
    /**
     * Registry type is Card typed on DeviceListener, adding no members.
     */
    interface DeviceListenerRegistry extends Card<DeviceListener> {}
}
