package tv.belsario.repackaged;

public interface PairingContract {

    /**
     * Cancel and confirm are the card's two outcomes; dismissal comes through CardDismissListener.
     */
    interface PairingCardCallbacks extends CardDismissListener {
        void onCancel();

        void onConfirm();
    }

    interface PairingCardView extends ResultCallback2<PairingCardCallbacks> {
        void showPairing();

        void hidePairing();
    }
}
