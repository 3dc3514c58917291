package tv.belsario.repackaged;

public interface PairingContract {

    /**
     * Disconnecting and extending the player are the card's two outcomes; dismissal comes through
     * CardDismissListener.
     */
    interface PairingCardCallbacks extends CardDismissListener {
        void disconnect();

        void onExtendPlayerPressed();
    }

    interface PairingCardView extends Card<PairingCardCallbacks> {
        void onDeviceChanged();

        void onVideoChanged();
    }
}
