package tv.belsario.repackaged;

/**
 * ScreenContract
 */
public interface ScreenContract {

    interface Listener extends CardDismissListener {
        public abstract void onCancel();

		void onStateChanged(boolean screenMirroringState);
	}

    /**
     * Adds no members beyond Card typed to Listener.
     */
    interface Presenter extends Card<Listener> {
}

}
